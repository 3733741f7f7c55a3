/*
 * Result grouping services as Agrupamento entries rather than a flat list;
 * NovoAgendamentoTransporteParam keeps a reference to one.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.agendamento.model.Agrupamento;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;
import java.util.List;

public class ObterServico extends RetornoPadrao implements Serializable {

    public List<Agrupamento> gruposServico;
}
