/*
 * Holds a single ul String on top of the ParametroPadrao fields.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class UAPorULParam extends ParametroPadrao implements Serializable {

    public String ul;
}
