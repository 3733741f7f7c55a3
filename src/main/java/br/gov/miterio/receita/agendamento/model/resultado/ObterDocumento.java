/*
 * Result whose documentos list holds Documento entries; nothing here creates the list, so it is
 * null until assigned.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.agendamento.model.Documento;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;
import java.util.List;

public class ObterDocumento extends RetornoPadrao implements Serializable {

    public List<Documento> documentos;
}
