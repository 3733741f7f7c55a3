/*
 * Request carrying a single codigoServico String in addition to whatever ParametroPadrao declares.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class DocumentoParam extends ParametroPadrao implements Serializable {

    public String codigoServico;
}
