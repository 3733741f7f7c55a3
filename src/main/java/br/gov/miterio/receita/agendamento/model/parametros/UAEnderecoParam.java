/*
 * Carries one codigoUA String on top of the ParametroPadrao fields.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

public class UAEnderecoParam extends ParametroPadrao {
    public String codigoUA;
}
