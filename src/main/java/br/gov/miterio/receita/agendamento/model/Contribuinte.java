/*
 * Serializable bag of taxpayer identification and naming strings; all fields are public with no
 * logic, and each stays null until a caller sets it.
 */
package br.gov.miterio.receita.agendamento.model;

import java.io.Serializable;

public class Contribuinte implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String cpfResponsavel;
	
	public String ulOrigem;
	
	public String nomeCPF;
	
	public String niCPF;
	
	public String niCpfCnpj;
	
	public String nomeEmpresarialCompleto;
	
	public String indicadorEstMatriz;
	
	public String sgUF;
	
	public String numeroOrgaoJurisdicao;
	
	public String nomeCpfCnpj;
}
