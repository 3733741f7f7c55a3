/*
 * Holds the inputs of one service rating as public String fields added to those of
 * ParametroPadrao; nothing is validated, and unset fields stay null.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class AvaliarAtendimentoParam extends ParametroPadrao implements Serializable {

    public String siglaSenha;
    public String numeroSenha;
    public String dataHora;
    public String codigoUA;
    public String atendimentoServidor;
    public String orientacoesRecebidas;
    /**
     * A numeric grade has to be stored as text here.
     */
    public String notaAtendimento;
    public String comentario;
    public String cpfCnpjContribuinte;
    public String email;
    public String cpfRepresentante;
    public String tipoContribuinte;
}
