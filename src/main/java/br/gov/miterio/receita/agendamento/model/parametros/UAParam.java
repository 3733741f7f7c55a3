/*
 * Narrows the UA lookup by uf, cpfCnpjContribuinte and tipoContribuinte, all nullable Strings.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class UAParam extends ParametroPadrao implements Serializable {

    public String uf;
    public String cpfCnpjContribuinte;
    public String tipoContribuinte;
}
