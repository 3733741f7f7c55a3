/*
 * Combines taxpayer, servico and a position for the UA search; latitude and longitude are Strings,
 * so callers must turn coordinates into text first.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class UAServicoParam extends ParametroPadrao implements Serializable {

    public String cpfCnpjContribuinte;
    public String tipoContribuinte;
    public String servico;
    public String latitude;
    public String longitude;
}
