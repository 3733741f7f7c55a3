/*
 * Turns the numeric situation codes defined in Agendamento into display text: a full label and a
 * three-letter code. Both maps are filled once, in the static initializer, with the same ten keys.
 * Both lookups return null for any code not among those keys, including null.
 */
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
	 * Full labels. For example, SITUACAO_CONCLUIDO_SEM_AVALIACAO displays "Avaliar Atendimento",
	 * while SITUACAO_CONCLUIDO_COM_AVALIACAO displays "Concluído".
	 */
	private static final Map<Integer,String> situacaoMap;
	/**
	 * Three-letter forms of the same ten codes, such as "HOJ" for SITUACAO_AGUARDANDO.
	 */
	private static final Map<Integer,String> situacaoCurtaMap;

	static{
		// If two Agendamento constants shared a value, the later put would overwrite the earlier
		// label under that key.
		situacaoMap=new HashMap<>();
		situacaoMap.put(Agendamento.SITUACAO_AGENDADO, "Agendado");
		situacaoMap.put(Agendamento.SITUACAO_CONCLUIDO_SEM_AVALIACAO, "Avaliar Atendimento");
		situacaoMap.put(Agendamento.SITUACAO_CONCLUIDO_COM_AVALIACAO, "Concluído");
		situacaoMap.put(Agendamento.SITUACAO_CANCELADO, "Cancelado");
		situacaoMap.put(Agendamento.SITUACAO_NAO_COMPARECEU, "Não Compareceu");
		situacaoMap.put(Agendamento.SITUACAO_AGUARDANDO, "Atendimento Hoje");
		situacaoMap.put(Agendamento.SITUACAO_SEM_SITUACAO, "Sem Situação");
		situacaoMap.put(Agendamento.SITUACAO_ATENDIDO_PARCIAL, "Atendido Parcial");
		situacaoMap.put(Agendamento.SITUACAO_EXCLUIDO, "Excluído");
		situacaoMap.put(Agendamento.SITUACAO_BLOQUEADO, "Bloqueado");

		situacaoCurtaMap=new HashMap<>();
		situacaoCurtaMap.put(Agendamento.SITUACAO_AGENDADO, "AGE");
		situacaoCurtaMap.put(Agendamento.SITUACAO_CONCLUIDO_SEM_AVALIACAO, "AVA");
		situacaoCurtaMap.put(Agendamento.SITUACAO_CONCLUIDO_COM_AVALIACAO, "CON");
		situacaoCurtaMap.put(Agendamento.SITUACAO_CANCELADO, "CAN");
		situacaoCurtaMap.put(Agendamento.SITUACAO_NAO_COMPARECEU, "NAO");
		situacaoCurtaMap.put(Agendamento.SITUACAO_AGUARDANDO, "HOJ");
		situacaoCurtaMap.put(Agendamento.SITUACAO_SEM_SITUACAO, "SST");
		situacaoCurtaMap.put(Agendamento.SITUACAO_ATENDIDO_PARCIAL, "ATP");
		situacaoCurtaMap.put(Agendamento.SITUACAO_EXCLUIDO, "EXC");
		situacaoCurtaMap.put(Agendamento.SITUACAO_BLOQUEADO, "BLQ");
	}

	/**
	 * The Integer parameter means a plain int argument is autoboxed before the map lookup.
	 */
	public static String getDescricao(Integer idSituacaoAgendamento){
		return situacaoMap.get(idSituacaoAgendamento);
	}

	public static String getDescricaoCurta(Integer idSituacaoAgendamento){
		return situacaoCurtaMap.get(idSituacaoAgendamento);
	}
}
