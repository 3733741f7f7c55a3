/*
 * Identifies the taxpayer and an optional representative for the status lookup, along with
 * idDispositivo, token and resposta, all as plain Strings.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class SituacaoCadastralParam extends ParametroPadrao implements Serializable {

    public String idDispositivo;
    public String token;
    public String resposta;
    public String tipoContribuinte;
    public String cpfCnpjContribuinte;
    public String cpfRepresentante;
}
