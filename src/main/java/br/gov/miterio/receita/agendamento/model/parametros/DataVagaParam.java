/*
 * Filters the free-date lookup by codigoUA, idPerfil and tipoContribuinte; all are Strings and
 * stay null if unset.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class DataVagaParam extends ParametroPadrao implements Serializable {

    public String codigoUA;
    public String idPerfil;
    public String tipoContribuinte;
}
