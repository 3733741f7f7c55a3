/*
 * Describes one booking's status; besides being sent as a request, it is the element type of
 * ObterSituacaoAgendamentos.situacaoAgendamentos.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class SituacaoAgendamentoParam extends ParametroPadrao implements Serializable {

    /**
     * Integer rather than int, so a missing code stays null.
     */
    public Integer codigo;
    public String niContribuinte;
    public String codigoUA;
    public String situacao;
    public String dataHora;
    public String dataEmissao;
    public String siglaSenha;
    public String numeroSenha;
}
