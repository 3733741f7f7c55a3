/*
 * Result listing DataVaga entries; the list may be null or empty, so both cases need handling.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.agendamento.model.DataVaga;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;
import java.util.List;

public class ObterDataVaga extends RetornoPadrao implements Serializable {

    public List<DataVaga> dataVagas;
}
