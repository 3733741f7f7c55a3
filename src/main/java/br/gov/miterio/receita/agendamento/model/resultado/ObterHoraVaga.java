/*
 * Result listing HoraVaga entries, the time counterpart of ObterDataVaga; the list starts null.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.agendamento.model.HoraVaga;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;
import java.util.List;

public class ObterHoraVaga extends RetornoPadrao implements Serializable {

    public List<HoraVaga> horaVagas;
}
