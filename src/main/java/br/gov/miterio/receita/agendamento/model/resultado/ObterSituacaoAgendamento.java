/*
 * Result with the same codigo (nullable Integer) and situacao fields as SituacaoAgendamentoParam.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;

public class ObterSituacaoAgendamento extends RetornoPadrao implements Serializable {
    public Integer codigo;
    public String situacao;
}
