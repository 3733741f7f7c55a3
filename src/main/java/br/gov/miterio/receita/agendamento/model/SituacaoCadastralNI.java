/*
 * Queries the remote service for a taxpayer's registration situation and turns the reply into
 * either a filled SituacaoCadastralNI or a specific exception. obterSituacaoCadastral builds the
 * standard header and a SituacaoCadastralParam, which includes the device registration id and the
 * captcha fields. It posts them through URLConnectionUtil.doPost and then branches on the return
 * code. OK fills the object. ERRO_06 throws ExibirCaptchaException carrying the captcha data from
 * the reply. Other known codes map to their exceptions. An exception during the request and a null
 * reply both become AmbienteIndisponivelException.
 */
package br.gov.miterio.receita.agendamento.model;

import br.gov.miterio.receita.agendamento.exception.ExibirCaptchaException;
import br.gov.miterio.receita.agendamento.model.parametros.SituacaoCadastralParam;
import br.gov.miterio.receita.agendamento.model.resultado.ObterContribuinte;
import br.gov.miterio.receita.agendamento.util.Constantes;
import br.gov.miterio.receita.agendamento.util.FCM;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import java.io.Serializable;
import java.util.Date;

public class SituacaoCadastralNI implements Serializable {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = "SituacaoCadastralNI";
	
	/**
	 * For a pessoa física this is nomeCpfCnpj; for any other type it is nomeEmpresarialCompleto.
	 * Both are trimmed.
	 */
	public String nomeContribuinte;
	public String niContribuinte;
	public String nomeRepresentante;
	public String cpfRepresentante;
	public String ufRepresentante;
	public int tipoContribuinte;
	/**
	 * Not assigned by obterSituacaoCadastral.
	 */
	public Date dataConsulta;
	
	/**
	 * Obtem a situação cadastral 
	 * @param tipoContribuinte
	 * @param niContribuinte
	 * @param cpfRepresentante
	 * @param tokenAuth
	 * @param token
	 * @param respostaCaptcha
	 * @return
	 */
	public static SituacaoCadastralNI obterSituacaoCadastral(int tipoContribuinte, String niContribuinte, String cpfRepresentante, String tokenAuth, String token, String respostaCaptcha){
		//Inicializa o Header
		HeaderPadrao header = new HeaderPadrao("Agendamento", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
		
		//Inicializa o retorno do obterContribuinte
		ObterContribuinte resultado = null;
		// FCM.getRegistrationId and the parameter setup are inside the try, so a failure there
		// also becomes AmbienteIndisponivelException.
		try{
			//Inicializa o parâmetro de obterSituacaoCadastral
			SituacaoCadastralParam parametros = new SituacaoCadastralParam();
			parametros.cpfRepresentante = cpfRepresentante;
			parametros.cpfCnpjContribuinte = niContribuinte;
			// Sent as text, so tipoContribuinte 1 becomes "1".
			parametros.tipoContribuinte = String.valueOf(tipoContribuinte);
			parametros.idDispositivo = FCM.getRegistrationId(); 
			
			//dados do Captcha, quando exigido
			parametros.tokenAuth = tokenAuth;
			// These fields go out exactly as passed. The ERRO_06 branch below is what returns a
			// captcha to the caller.
			parametros.token = token;
			parametros.resposta = respostaCaptcha;
			
			resultado = URLConnectionUtil.doPost("https://api.servicos.example:443/servicos-rfb/v2/Atendimento/obterSituacaoCadastral", header, parametros, ObterContribuinte.class);
		} catch(Exception e) {
			e.printStackTrace();
			// Encapsula qualquer erro dentro de AmbienteIndisponivelException
			throw new AmbienteIndisponivelException();
		}
		
		// Created before the return-code checks, but returned only if no branch throws.
		SituacaoCadastralNI situacaoCadastral = new SituacaoCadastralNI();
		
		if (resultado == null) {
			throw new AmbienteIndisponivelException();
		}

		String codigoRetorno = resultado.codigoRetorno;
		String mensagemRetorno = resultado.mensagemRetorno;
		
		if (CodigoRetorno.OK.getValue().equals(codigoRetorno)){

			// A value of 1 (PESSOA_FISICA) picks nomeCpfCnpj; any other value picks
			// nomeEmpresarialCompleto. The chosen field is trimmed, so it must be present in the
			// reply.
			situacaoCadastral.nomeContribuinte = tipoContribuinte == TipoContribuinte.PESSOA_FISICA ? resultado.contribuinte.nomeCpfCnpj.trim() : resultado.contribuinte.nomeEmpresarialCompleto.trim(); 
			situacaoCadastral.niContribuinte = niContribuinte;
			situacaoCadastral.cpfRepresentante = cpfRepresentante;
			// nomeCPF is optional. When it is absent, nomeRepresentante stays null, while
			// ufRepresentante is copied as is.
			if(resultado.contribuinte.nomeCPF != null) {
				situacaoCadastral.nomeRepresentante = resultado.contribuinte.nomeCPF.trim();
			}
			situacaoCadastral.ufRepresentante = resultado.contribuinte.sgUF;
			situacaoCadastral.tipoContribuinte = tipoContribuinte;
		} 
		else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			throw new AmbienteIndisponivelException();
		}
		else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
			throw new UsuarioSemPermissaoDeAcessoException();
		}
		else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
			throw new ParametrosInformadosNaoInformadosException();
		}
		else if (CodigoRetorno.ERRO_06.getValue().equals(codigoRetorno)) {
			// Copies the image, token and letras from the reply, so the caller can present the
			// challenge from the exception alone.
			Captcha captcha = new Captcha();
			captcha.captcha = resultado.captcha;
			captcha.token = resultado.token;
			captcha.letras = resultado.letras;
			throw new ExibirCaptchaException(captcha);
		}
		else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
			throw new NenhumRegistroEncontradoException();
		}
		else if ( (mensagemRetorno != null) && !mensagemRetorno.contains("Sucesso")){
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		return situacaoCadastral;
	}
	
}
