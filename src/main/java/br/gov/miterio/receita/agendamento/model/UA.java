/*
 * Describes a service unit (name, number, coordinates, address, a libras value and a distance) and
 * holds static calls to the remote service. The calls find units by state and taxpayer, by UL
 * code, or by location and service, and fetch one unit's address. Each call builds the standard
 * header and posts a parameter object through URLConnectionUtil.doPost. It turns any exception or
 * null reply into AmbienteIndisponivelException and maps the known error codes to exceptions. The
 * three unit searches return the raw ObterUA for the caller to read. compareTo orders units by
 * distance, treating a missing distance as 10000.
 */
package br.gov.miterio.receita.agendamento.model;

import br.gov.miterio.receita.agendamento.exception.NenhumaUAEncontradaException;
import br.gov.miterio.receita.agendamento.model.parametros.UAEnderecoParam;
import br.gov.miterio.receita.agendamento.model.parametros.UAParam;
import br.gov.miterio.receita.agendamento.model.parametros.UAPorULParam;
import br.gov.miterio.receita.agendamento.model.parametros.UAServicoParam;
import br.gov.miterio.receita.agendamento.model.resultado.ObterEnderecoUA;
import br.gov.miterio.receita.agendamento.model.resultado.ObterUA;
import br.gov.miterio.receita.agendamento.util.Constantes;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import java.io.Serializable;

/*
 * Classe com a descrição da Unidade de atendimento
 */
public class UA  implements Serializable,Comparable<UA> {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = "UA";
	
	public String nomeCAC;
	public String numeroCAC;
	public String latitude;
	public String longitude;
	public String endereco;
	/**
	 * Boxed Integer, so it can be null when the reply omits it.
	 */
	public Integer libras;
	/**
	 * May be null. compareTo then treats it as 10000.
	 */
	public Integer distance;

	/**
	 * Returns nomeCAC, so list widgets that call toString display the unit name.
	 */
	public String toString(){
		return this.nomeCAC;
	}
	
	/**
	 * Obter a UA
	 * @param uf
	 * @param niContribuinte
	 * @param tipoContribuinte
	 * @return
	 */
	public static ObterUA obterUA(String uf, String niContribuinte, int tipoContribuinte){
		//Inicializa o Header
		HeaderPadrao header = new HeaderPadrao("Agendamento", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
		
		//Inicializa o retorno do obterUA
		ObterUA resultado = null;
		try{
			//Inicializa o parâmetro de obterUA
			UAParam parametros = new UAParam();
			parametros.uf = uf;
			parametros.cpfCnpjContribuinte = niContribuinte;
			// Sent as text, so 2 becomes "2".
			parametros.tipoContribuinte = Integer.valueOf(tipoContribuinte).toString();
			resultado = URLConnectionUtil.doPost("https://api.servicos.example:443/servicos-rfb/v2/Atendimento/obterUA", header, parametros, ObterUA.class);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException(); // encapsula qualquer erro dentro de AmbienteIndisponivelException
		}
		
		if (resultado == null) {
			throw new AmbienteIndisponivelException();
		}
		
		String codigoRetorno = resultado.codigoRetorno;
		String mensagemRetorno = resultado.mensagemRetorno;
		
		// There is no explicit OK branch. Any code not listed, with a null message or one
		// containing "Sucesso", returns the whole reply.
		if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			throw new AmbienteIndisponivelException();
		}
		else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
			throw new ParametrosInformadosNaoInformadosException();
		}
		else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
			throw new UsuarioSemPermissaoDeAcessoException();
		}
		else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
			throw new NenhumRegistroEncontradoException();
		}
		else if ( (mensagemRetorno != null) && !mensagemRetorno.contains("Sucesso")){
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		
		return resultado;
	}
	
	/**
	 * Obtem a UA, passando o código da UL
	 * @param ul- código da UL
	 * @return ObterUA
	 */
	public static ObterUA obterUAPorUL(String ul){
		//Inicializa o Header
		HeaderPadrao header = new HeaderPadrao("Agendamento", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
		
		//Inicializa o retorno do obterUA
		ObterUA resultado = null;
		try{
			//Inicializa o parâmetro de obterUA
			UAPorULParam parametros = new UAPorULParam();
			parametros.ul = ul;
			// Uses the same path as obterUA with "/UL" appended. The code mapping below is the
			// same as in obterUA.
			resultado = URLConnectionUtil.doPost("https://api.servicos.example:443/servicos-rfb/v2/Atendimento/obterUA" + "/UL", header, parametros, ObterUA.class);

		}
		catch(Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException(); // encapsula qualquer erro dentro de AmbienteIndisponivelException
		}
		if (resultado == null) {
			throw new AmbienteIndisponivelException();
		}
		
		String codigoRetorno = resultado.codigoRetorno;
		String mensagemRetorno = resultado.mensagemRetorno;
		
		if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			throw new AmbienteIndisponivelException();
		}
		else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
			throw new ParametrosInformadosNaoInformadosException();
		}
		else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
			throw new UsuarioSemPermissaoDeAcessoException();
		}
		else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
			throw new NenhumRegistroEncontradoException();
		}
		else if ( (mensagemRetorno != null) && !mensagemRetorno.contains("Sucesso")){
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		
		return resultado;
	}
	
	/**
	 * Obtem a UA que o contribuinte vai prestar o servico
	 * @param latitude
	 * @param longitude
	 * @param servico
	 * @param niContribuinte
	 * @param tipoContribuinte
	 * @return
	 */
	public static ObterUA obterUAServico(double latitude, double longitude, Servico servico, String niContribuinte, int tipoContribuinte){
		//Inicializa o Header
		HeaderPadrao header = new HeaderPadrao("Agendamento", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
		
		//Inicializa o retorno do obterUAServico
		ObterUA resultado = null;
		try{
			//Inicializa o parâmetro de obterUAServico
			UAServicoParam parametros = new UAServicoParam();
			// The service receives a comma as the decimal separator, so -15.78 is sent as
			// "-15,78". String.valueOf uses exponent notation below 0.001 in magnitude, so 0.0005
			// would be sent as "5,0E-4".
			parametros.latitude = String.valueOf(latitude).replace(".", ",");
			parametros.longitude = String.valueOf(longitude).replace(".", ",");
			// servico is dereferenced inside the try, so a null servico surfaces as
			// AmbienteIndisponivelException.
			parametros.servico = String.valueOf(servico.codigoServico);
			parametros.cpfCnpjContribuinte = niContribuinte;
			parametros.tipoContribuinte = Integer.valueOf(tipoContribuinte).toString();
			
			resultado = URLConnectionUtil.doPost("https://api.servicos.example:443/servicos-rfb/v2/Atendimento/obterUAServico", header, parametros, ObterUA.class);

		}
		catch(Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException(); // encapsula qualquer erro dentro de AmbienteIndisponivelException
		}
		
		if (resultado == null) {
			throw new AmbienteIndisponivelException();
		}
		
		String codigoRetorno = resultado.codigoRetorno;
		String mensagemRetorno = resultado.mensagemRetorno;
		
		if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			throw new AmbienteIndisponivelException();
		}
		else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
			throw new ParametrosInformadosNaoInformadosException();
		}
		else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
			throw new UsuarioSemPermissaoDeAcessoException();
		}
		else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno) || ((mensagemRetorno != null) && mensagemRetorno.contains("Não há Unidades de Atendimento"))) {
			throw new NenhumRegistroEncontradoException();
		}
		else if ( (mensagemRetorno != null) && !mensagemRetorno.contains("Sucesso")){
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		
		return resultado;
	}
	
	/**
	 * obtem o endereco da UA pelo codigo da UA
	 * @param codigoUA
	 * @return
	 */
	public static UA obterEnderecoUA(String codigoUA){
		//Inicializa o Header
		HeaderPadrao header = new HeaderPadrao("Agendamento", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
		
		//Inicializa o retorno do obterEnderecoUA
		ObterEnderecoUA resultado = null;
		try{
			//Inicializa o parâmetro de obterEnderecoUA
			UAEnderecoParam parametros = new UAEnderecoParam();
			parametros.codigoUA = codigoUA;
			resultado = URLConnectionUtil.doPost("https://api.servicos.example:443/servicos-rfb/v2/Atendimento/obterEnderecoUA", header, parametros, ObterEnderecoUA.class);

		}
		catch(Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException(); // encapsula qualquer erro dentro de AmbienteIndisponivelException
		}
		
		if (resultado == null) {
			throw new AmbienteIndisponivelException();
		}
		
		String codigoRetorno = resultado.codigoRetorno;
		String mensagemRetorno = resultado.mensagemRetorno;
		
		// Unlike the search calls, this one checks OK first and returns only the endereco object
		// from the reply.
		if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
			 return resultado.endereco;
		}
		else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			throw new AmbienteIndisponivelException();
		}
		else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
			throw new ParametrosInformadosNaoInformadosException();
		}
		else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
			throw new UsuarioSemPermissaoDeAcessoException();
		}
		else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
			// A missing unit throws NenhumaUAEncontradaException here, not
			// NenhumRegistroEncontradoException.
			throw new NenhumaUAEncontradaException();
		}
		else if ( (mensagemRetorno != null) && !mensagemRetorno.contains("Sucesso")){
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		
		// Reached for a code not listed above whose message is null or contains "Sucesso". The
		// caller then receives null.
		return null;
	}

	@Override
	public int compareTo(UA ua) {
		
		// Distances are compared as text after left-padding the shorter one with zeros. For 950
		// against 1200, the strings become "0950" and "1200", which is negative, so 950 sorts
		// first. Without the padding, "950" would sort after "1200".
		String origem, destino;
		
		// A null distance becomes "10000". For null against 950, "10000" is compared with "00950",
		// which puts units with a known distance below 10000 ahead.
		if(this.distance != null)
			origem = this.distance.toString();
		else
			origem = "10000";
		
		if(ua.distance != null)
			destino = ua.distance.toString();
		else
			destino = "10000";
		
		Integer tamanhoOrigem = origem.length();
		Integer tamanhoDestino = destino.length();
		
		// completa com zeros à esquerda para comparar as distâncias como texto
		if(tamanhoOrigem.compareTo(tamanhoDestino) > 0)
		{	
			// When the lengths match, neither branch pads and the strings compare directly.
			destino = Strings.echo('0', tamanhoOrigem - tamanhoDestino) + destino; 
		}
		else if(tamanhoOrigem.compareTo(tamanhoDestino) < 0)
		{
			origem = Strings.echo('0', tamanhoDestino - tamanhoOrigem) + origem;
		}
		
		return origem.compareTo(destino);
	}

}
