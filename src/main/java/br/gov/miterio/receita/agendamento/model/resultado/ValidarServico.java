/*
 * Result carrying idPerfil as an Integer; it may be null, so unboxing it to int can throw.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;

public class ValidarServico extends RetornoPadrao implements Serializable {

    public Integer idPerfil;
}
