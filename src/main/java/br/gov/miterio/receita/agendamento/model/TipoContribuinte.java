package br.gov.miterio.receita.agendamento.model;

import java.io.Serializable;

/**
 * Classe que representa o tipo de Contribuinte
 */
public class TipoContribuinte implements Serializable{

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/** Constante utilizada em {@link #codigo} que indica o tipo de contribuinte como Pessoa Física */  
	public static final int PESSOA_FISICA = 1;
	
	/** Constante utilizada em {@link #codigo} que indica o tipo de contribuinte como Pessoa Jurídica */
	public static final int PESSOA_JURIDICA = 2;
	
	/** Código do tipo de contribuinte */
	public int codigo;
	
	/** Nome do tipo de contribuinte */
	public String nome;
	
	/**
	 * Construtor padrão
	 * @param nome nome do tipo de contribuinte
	 */
	public TipoContribuinte(String nome){
		// With this constructor codigo stays 0, which is neither PESSOA_FISICA nor
		// PESSOA_JURIDICA.
		this.nome = nome;
	}
	
	/**
	 * Construtor padrão
	 * @param codigo código do tipo de contribuinte
	 * @param nome nome do tipo de contribuinte
	 */
	public TipoContribuinte(int codigo, String nome){
		this(nome);
		this.codigo = codigo;
	}
	
	/**
	 * reescreve o toString() para retornar o nome do TipoContribuinte
	 */
	public @Override String toString(){
		return this.nome;
	}
	
	/**
	 * Retorna o tipo de contribuinte a partir do número do documento 
	 * @param cpfCnpj documento do Contribuinte
	 * @return int indicando o tipo de contribuinte. 
	 * <ul><li>1 Pessoa Física</li><li>2 Pessoa Jurídica</li></ul> 
	 */
	public static int getTipoContribuinte(String cpfCnpj){
		// Decided by length only, so the document must be bare digits: 11 characters → 1, 14 → 2.
		// A null argument throws NullPointerException.
		return cpfCnpj.length() <= 11 ? PESSOA_FISICA : PESSOA_JURIDICA;
	}
}
