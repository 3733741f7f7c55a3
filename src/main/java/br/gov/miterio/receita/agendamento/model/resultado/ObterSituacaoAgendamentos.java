/*
 * Result listing many statuses, reusing SituacaoAgendamentoParam as the element type instead of
 * ObterSituacaoAgendamento, so each entry carries the fuller field set.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.agendamento.model.parametros.SituacaoAgendamentoParam;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;
import java.util.List;

public class ObterSituacaoAgendamentos extends RetornoPadrao implements Serializable {

    public List<SituacaoAgendamentoParam> situacaoAgendamentos;

}
