package br.gov.miterio.receita.agendamento.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/*
 * Classe para controlar as SitiacoesAgendamento
 */
public class SituacaoAgendamento implements Serializable {

	/**
	 * Serial verion UID
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * Status id (1 to 10) mapped to its full label. Both maps must keep the same keys.
	 */
	private static final Map<Integer,String> situacaoMap;
	private static final Map<Integer,String> situacaoCurtaMap;

	static{
		// Filled once when the class loads and never changed afterwards.
		situacaoMap=new HashMap<>();
		situacaoMap.put(Integer.valueOf("1"), "Agendado");
		situacaoMap.put(Integer.valueOf("2"), "Avaliar Atendimento");
		situacaoMap.put(Integer.valueOf("3"), "Concluído");
		situacaoMap.put(Integer.valueOf("4"), "Cancelado");
		situacaoMap.put(Integer.valueOf("5"), "Não Compareceu");
		situacaoMap.put(Integer.valueOf("6"), "Atendimento Hoje");
		situacaoMap.put(Integer.valueOf("7"), "Sem Situação");
		situacaoMap.put(Integer.valueOf("8"), "Atendido Parcial");
		situacaoMap.put(Integer.valueOf("9"), "Excluído");
		situacaoMap.put(Integer.valueOf("10"), "Bloqueado");

		situacaoCurtaMap=new HashMap<>();
		situacaoCurtaMap.put(Integer.valueOf("1"), "AGE");
		situacaoCurtaMap.put(Integer.valueOf("2"), "AVA");
		situacaoCurtaMap.put(Integer.valueOf("3"), "CON");
		situacaoCurtaMap.put(Integer.valueOf("4"), "CAN");
		situacaoCurtaMap.put(Integer.valueOf("5"), "NAO");
		situacaoCurtaMap.put(Integer.valueOf("6"), "HOJ");
		situacaoCurtaMap.put(Integer.valueOf("7"), "SST");
		situacaoCurtaMap.put(Integer.valueOf("8"), "ATP");
		situacaoCurtaMap.put(Integer.valueOf("9"), "EXC");
		situacaoCurtaMap.put(Integer.valueOf("10"), "BLQ");
	}

	/**
	 * Returns null for a null id or any id outside 1 to 10.
	 */
	public static String getDescricao(Integer idSituacaoAgendamento){
		return situacaoMap.get(idSituacaoAgendamento);
	}

	/**
	 * Three-letter code for the same ids, for example 3 → "CON". Returns null for an unknown id.
	 */
	public static String getDescricaoCurta(Integer idSituacaoAgendamento){
		return situacaoCurtaMap.get(idSituacaoAgendamento);
	}
}
