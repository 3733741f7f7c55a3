/*
 * Sends identContribuinte, codigoServico, codigoUA and the taxpayer and representative documents,
 * all as Strings that stay null if unset.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class ValidarServicoParam extends ParametroPadrao implements Serializable {

    public String identContribuinte;
    public String codigoServico;
    public String codigoUA;
    public String cpfRepresentante;
    public String cpfCnpjContribuinte;
}
