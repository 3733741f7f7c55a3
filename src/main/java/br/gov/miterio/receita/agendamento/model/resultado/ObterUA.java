/*
 * Result holding the UA list; NovoAgendamentoTransporteParam keeps one instance alongside a
 * selected UA.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;
import java.util.List;

public class ObterUA extends RetornoPadrao implements Serializable {

    public List<UA> uas;
}
