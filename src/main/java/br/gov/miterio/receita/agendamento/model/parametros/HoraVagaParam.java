/*
 * Same filters as DataVagaParam plus data, which narrows the lookup to one day; the date is kept
 * as a String.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class HoraVagaParam extends ParametroPadrao implements Serializable {

    public String data;
    public String idPerfil;
    public String tipoContribuinte;
    public String codigoUA;
}
