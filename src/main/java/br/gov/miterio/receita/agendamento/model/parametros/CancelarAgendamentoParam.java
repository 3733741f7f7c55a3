/*
 * Names the booking to cancel by three String codes added to ParametroPadrao; each is null until
 * the caller sets it.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class CancelarAgendamentoParam extends ParametroPadrao implements Serializable {

    public String codigoAcesso;
    public String codigoUA;
    public String codigoSenha;
}
