/*
 * Asks the remote service for free appointment times on one date and returns the parsed
 * ObterHoraVaga or throws. obterHoraVaga packs unit, profile, date and taxpayer type into a
 * HoraVagaParam and posts it with URLConnectionUtil.doPost. It then maps the reply's codigoRetorno
 * and mensagemRetorno to exceptions in the same order as the date lookup. The fields vaga, chave
 * and hora have no behaviour here.
 */
package br.gov.miterio.receita.agendamento.model;

import br.gov.miterio.receita.agendamento.model.parametros.HoraVagaParam;
import br.gov.miterio.receita.agendamento.model.resultado.ObterHoraVaga;
import br.gov.miterio.receita.agendamento.util.Constantes;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import java.io.Serializable;

/**
 * Este modelo tem relacionamento direto com a classe
 * ObterHoraVaga. 
 * 
 */
public class HoraVaga implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@SuppressWarnings("unused")
	private static final String TAG = "HoraVaga";		

	public int vaga;
	
	public String chave;
	
	public String hora;	
	
	
	/**
	 * Método para obter horas com base nos filtros informados.
	 * 
	 * @param codigoUA
	 * @param idPerfil
	 * @param data
	 * @param tipoContribuinte
	 * @return obterHoraVaga
	 */
	public static ObterHoraVaga obterHoraVaga(String codigoUA, int idPerfil, String data, int tipoContribuinte) {
		
		String sistema = "Agendamento";
		String versao = Constantes.VERSAO;
		String dispositivo = Constantes.DISPOSITIVO;
		String versaoApi = "1.0";		
		
		HeaderPadrao header = new HeaderPadrao(sistema, versao, dispositivo, versaoApi);		
		
		ObterHoraVaga obterHoraVaga = null;
		
		String codigoRetorno = null;
		String mensagemRetorno = null;
		
		try {
			
			HoraVagaParam horaVagaParam = new HoraVagaParam();
			horaVagaParam.codigoUA = codigoUA;
			horaVagaParam.idPerfil = String.valueOf(idPerfil);
			// The date string is forwarded unchanged, so its format must be whatever the service
			// expects; nothing here parses or validates it.
			horaVagaParam.data = data;
			horaVagaParam.tipoContribuinte = String.valueOf(tipoContribuinte);
			
			obterHoraVaga = URLConnectionUtil.doPost("https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/Atendimento/obterHoraVaga", header, horaVagaParam, ObterHoraVaga.class);
		} catch (Exception e) {
			// Any failure while building, sending or parsing becomes
			// AmbienteIndisponivelException, leaving the cause only in the printed stack trace.
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}
		
		if (obterHoraVaga == null) {
			throw new AmbienteIndisponivelException();
		}
		
		codigoRetorno = obterHoraVaga.codigoRetorno;
		mensagemRetorno = obterHoraVaga.mensagemRetorno;
		
		// Known codes are tested before the message, so ERRO_03 raises
		// NenhumRegistroEncontradoException even with a Sucesso message. With no matching code, a
		// null message, or one containing the exact, case-sensitive Sucesso, lets the result
		// through.
		if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			throw new AmbienteIndisponivelException();
        } else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
        	throw new ParametrosInformadosNaoInformadosException();
		} else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
			throw new UsuarioSemPermissaoDeAcessoException();
		} else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
			throw new NenhumRegistroEncontradoException();
		} else if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		
		return obterHoraVaga;
	}
}
