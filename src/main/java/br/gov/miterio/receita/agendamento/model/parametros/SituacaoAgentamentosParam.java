/*
 * Wraps the request content as a single json String whose content and format are not checked here.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class SituacaoAgentamentosParam extends ParametroPadrao implements Serializable {

    public String json;

}
