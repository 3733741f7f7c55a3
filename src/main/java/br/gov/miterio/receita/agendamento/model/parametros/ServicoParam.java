/*
 * Adds only tipoContribuinte, a String left null if unset, to the ParametroPadrao fields.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class ServicoParam extends ParametroPadrao implements Serializable {

    public String tipoContribuinte;
}
