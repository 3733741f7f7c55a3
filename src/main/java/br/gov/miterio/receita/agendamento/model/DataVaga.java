/*
 * Asks the remote service for available appointment dates and returns either a parsed
 * ObterDataVaga or an exception. obterDataVaga builds the standard header, copies the filters into
 * a DataVagaParam, posts it with URLConnectionUtil.doPost and then inspects codigoRetorno and
 * mensagemRetorno. The instance fields vaga, chave and data carry no behaviour of their own.
 */
package br.gov.miterio.receita.agendamento.model;

import br.gov.miterio.receita.agendamento.model.parametros.DataVagaParam;
import br.gov.miterio.receita.agendamento.model.resultado.ObterDataVaga;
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
 * ObterDataVaga. 
 * 
 */
public class DataVaga implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@SuppressWarnings("unused")
	private static final String TAG = "DataVaga";		

	public int vaga;
	
	public String chave;
	
	public String data;
	
	
	/**
	 * Método para obter datas com base nos filtros informados.
	 * 
	 * @param codigoUA
	 * @param idPerfil
	 * @param tipoContribuinte
	 * @return obterDataVaga
	 */
	public static ObterDataVaga obterDataVaga(String codigoUA, int idPerfil, int tipoContribuinte) {

		String sistema = "Agendamento";
		String versao = Constantes.VERSAO;
		String dispositivo = Constantes.DISPOSITIVO;
		String versaoApi = "1.0";		
		
		HeaderPadrao header = new HeaderPadrao(sistema, versao, dispositivo, versaoApi);		
		
		ObterDataVaga obterDataVaga = null;
		
		String codigoRetorno = null;
		String mensagemRetorno = null;
		
		try {
			
			DataVagaParam dataVagaParam = new DataVagaParam();
			dataVagaParam.codigoUA = codigoUA;
			// The ints are sent as decimal strings; for example, idPerfil 3 becomes "3".
			dataVagaParam.idPerfil = String.valueOf(idPerfil);
			dataVagaParam.tipoContribuinte = String.valueOf(tipoContribuinte);
			
			obterDataVaga = URLConnectionUtil.doPost("https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/Atendimento/obterDataVaga", header, dataVagaParam, ObterDataVaga.class);
		} catch (Exception e) {
			// Every exception from building or posting the request, including a failure to parse
			// the reply, is reported only as AmbienteIndisponivelException, and the cause survives
			// only in the printed stack trace.
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}
		
		if (obterDataVaga == null) {
			throw new AmbienteIndisponivelException();
		}
		
		codigoRetorno = obterDataVaga.codigoRetorno;
		mensagemRetorno = obterDataVaga.mensagemRetorno;
		
		// Return codes are checked before the message, so a known error code wins even when the
		// message says Sucesso. The message test is case-sensitive, and an unknown code with a
		// null message is returned as success.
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
		
		return obterDataVaga;
	}
}
