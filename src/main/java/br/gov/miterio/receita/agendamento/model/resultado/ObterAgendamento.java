/*
 * Result holding one Agendamento on top of RetornoPadrao; agendamento stays null until assigned.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;

public class ObterAgendamento extends RetornoPadrao implements Serializable {

    public Agendamento agendamento;
}
