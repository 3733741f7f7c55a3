/*
 * Three raw Strings, ni, ua and servico, with no ParametroPadrao base and no parsing.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import java.io.Serializable;

public class NovoAgendamentoDeepLinkParam implements Serializable {

    public String ni;
    public String ua;
    public String servico;
}
