/*
 * Persisted appointment record that also drives the server calls for its life cycle. Static
 * queries read the local table through the inherited where. Each network method builds a parameter
 * object from the record's fields, POSTs it with a standard header, maps the return code to an
 * exception, and on success copies server data back and saves. The integer situacao field ties
 * these together: the status predicates, the list ordering, the batch refresh filter and the
 * delete rule all branch on the same 1 to 10 codes. Lookups, notifications and batch matching all
 * key records by siglaSenha, numeroSenha and dataEmissao.
 */
package br.gov.miterio.receita.agendamento.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.exception.CanceladoException;
import br.gov.miterio.receita.agendamento.model.parametros.AvaliarAtendimentoParam;
import br.gov.miterio.receita.agendamento.model.parametros.CancelarAgendamentoParam;
import br.gov.miterio.receita.agendamento.model.parametros.ConcluirAgendamentoParam;
import br.gov.miterio.receita.agendamento.model.parametros.SituacaoAgendamentoParam;
import br.gov.miterio.receita.agendamento.model.parametros.SituacaoAgentamentosParam;
import br.gov.miterio.receita.agendamento.model.resultado.ObterAgendamento;
import br.gov.miterio.receita.agendamento.model.resultado.ObterSituacaoAgendamento;
import br.gov.miterio.receita.agendamento.model.resultado.ObterSituacaoAgendamentos;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.util.Constantes;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Representa um agendamento.
 */
public class Agendamento extends Model implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Transient
    private static final String TAG = "Agendamento";

    /**
     * Sent as a string in concluirAgendamento, as are perfil and tipoContribuinte.
     */
    public int codigoServico;
    
    public String nomeServico;

    public int perfil;

    public int tipoContribuinte;

    public String cpfRepresentante;

    public String nomeRepresentante;

    public String ufRepresentante;

    public String niContribuinte;

    public String nomeContribuinte;

    public String telefone;

    public String email;

    public String comentario;

    public String dataEmissao;

    /**
     * Together with numeroSenha and dataEmissao this identifies the record: the three-field
     * lookup, the notification queries and batch status matching all use this triple, and
     * concluirAgendamento fills all three from the server reply.
     */
    public String siglaSenha;

    /**
     * Boxed, so it may be null, and it is sent through String.valueOf in concluirAgendamento.
     */
    public Integer libras;

    public String numeroSenha;

    public String codigoSenha;

    /**
     * Assigned by the server in concluirAgendamento and sent back with codigoSenha to cancel the
     * appointment.
     */
    public String codigoAcesso;

    public String endereco;

    public String latitude;

    public String longitude;

    public String textoPesqSatisfacao;

    public String urlPesqSatisfacao;

    public String qrCodePesqSatisfacao;

    public String descricaoHint;

    /**
     * Sent as codigoUA in every request this class makes.
     */
    public String numeroCAC;

    public String nomeCAC;

    /**
     * Set from the server's consultation date and time when an evaluation is accepted.
     */
    public Date dataAvaliacao;

    public Float ratingOrientacoesRecebidas;

    public Float ratingNotaAtendimento;

    public Float ratingAvaliacaoAtendimento;

    /**
     * Expected in hh:mm form. Single-record requests strip the colon for dataHora ("09:30" becomes
     * "0930"), and the batch query appends ":00", so a null value fails request building.
     */
    public String horaVaga;

    /**
     * Parsed by DataUtil.parseDate for the evaluation deadline, and joined with horaVaga in the
     * batch status query.
     */
    public String dataVaga;

    /**
     * Sort key for the grouped list, and the prefix of dataHora in single-record requests.
     */
    public String chaveData;

    /**
     * Holds one of the SITUACAO_ codes below. Every status predicate calls equals on it, so it
     * must be non-null before they are used.
     */
    public Integer situacao;
    
    /**
     * 1 marks the record as unread for the badge count; obterSituacaoAgendamento resets it to 0.
     */
    public int naoLido;

    /**
     * Status codes run from 1 to 10. obterSituacaoAgendamento accepts a server code only inside
     * this range.
     */
    @Transient
    public static final Integer SITUACAO_AGENDADO = 1;

    @Transient
    public static final Integer SITUACAO_CONCLUIDO_SEM_AVALIACAO = 2;

    @Transient
    public static final Integer SITUACAO_CONCLUIDO_COM_AVALIACAO = 3;

    @Transient
    public static final Integer SITUACAO_CANCELADO = 4;

    @Transient
    public static final Integer SITUACAO_NAO_COMPARECEU = 5;

    @Transient
    public static final Integer SITUACAO_AGUARDANDO = 6;

    @Transient
    public static final Integer SITUACAO_SEM_SITUACAO = 7;

    @Transient
    public static final Integer SITUACAO_ATENDIDO_PARCIAL = 8;

    @Transient
    public static final Integer SITUACAO_EXCLUIDO = 9;

    @Transient
    public static final Integer SITUACAO_BLOQUEADO = 10;

    /**
     * Not stored with the record; obterAgendamentos fills it, and a successful concluirAgendamento
     * sets it to an empty list.
     */
    @Transient
    public List<Notificacao> notificacoes;

    /**
     * True only when all three survey fields are non-null and non-empty; one missing field is
     * enough to return false.
     */
    public boolean possuiPesquisaSatisfacao() {
        return textoPesqSatisfacao != null && !textoPesqSatisfacao.isEmpty() && urlPesqSatisfacao != null && !urlPesqSatisfacao.isEmpty() && qrCodePesqSatisfacao != null && !qrCodePesqSatisfacao.isEmpty();
    }

    /**
     * Builds the display list in three ordered blocks, then attaches each record's notifications
     * with one extra query per record. Active codes 1 and 6 come first, with 6 ahead of 1
     * (situacao desc) and the oldest chaveData first. Finished codes 2, 3 and 5 follow, grouped by
     * code with the newest first, and every other code goes last in the same way. Example: records
     * with codes 1, 6, 4 and 2 come out as 6, 1, 2, 4.
     */
    public static List<Agendamento> obterAgendamentos() {
        List<Agendamento> agendamentos = null;

        List<Agendamento> agendamentosActivos = Agendamento.where(Agendamento.class,  "situacao in ('1', '6') ORDER BY situacao desc, chaveData asc");
        List<Agendamento> agendamentosInactivos = Agendamento.where(Agendamento.class, "situacao in ('2', '3', '5') ORDER BY situacao, chaveData desc");
        List<Agendamento> agendamentosExpirados = Agendamento.where(Agendamento.class, "situacao not in ('1', '2', '3', '5', '6') ORDER BY situacao, chaveData desc");

        agendamentos = new ArrayList<>();
        agendamentos.addAll(agendamentosActivos); // primeiro os activos
        agendamentos.addAll(agendamentosInactivos); // a seguir os inactivos
        agendamentos.addAll(agendamentosExpirados); // a seguir os expirados

        if(agendamentos.size() > 0) {
            for(int i = 0; i < agendamentos.size(); i++) {
                // Notifications are matched by the same three-field key used for the record
                // lookups.
                agendamentos.get(i).notificacoes = Notificacao.obterNotificacoes(agendamentos.get(i).siglaSenha, agendamentos.get(i).numeroSenha, agendamentos.get(i).dataEmissao);
            }
        }

        return agendamentos;
    }

    /**
     * Returns the first row whose _id equals id, or null when none matches.
     */
    public static Agendamento obterAgendamento(Integer id) {
        List<Agendamento> agendamentos = Agendamento.where(Agendamento.class, "_id = " + String.valueOf(id));

        return agendamentos.size() > 0 ? agendamentos.get(0) : null;
    }
    
    /**
     * Records flagged unread; the badge count is the size of this list.
     */
    public static List<Agendamento> obterAgendamentosNaoLido() {
        return Agendamento.where(Agendamento.class, "naoLido = 1");
    }

    /**
     * Three-field lookup used to match batch status results back to local rows; returns the first
     * match or null.
     */
    public static Agendamento obterAgendamento(String siglaSenha, String numeroSenha, String dataEmissao) {
        List<Agendamento> agendamentos = Agendamento.where(Agendamento.class, "siglaSenha = ? AND numeroSenha = ? AND dataEmissao = ?", siglaSenha, numeroSenha, dataEmissao);

        return agendamentos.size() > 0 ? agendamentos.get(0) : null;
    }

    /**
     * Five-field variant that also requires the slot date, slot time and contributor id to match.
     */
    public static Agendamento obterAgendamento(String siglaSenha, String numeroSenha, String dataVaga, String horaVaga, String niContribuinte) {
        List<Agendamento> agendamentos = Agendamento.where(Agendamento.class, "siglaSenha = ? AND numeroSenha = ? AND dataVaga = ? AND horaVaga = ? AND niContribuinte = ?", siglaSenha, numeroSenha, dataVaga, horaVaga, niContribuinte);

        return agendamentos.size() > 0 ? agendamentos.get(0) : null;
    }

    /**
     * Counts through obterAgendamentos, so it also runs the per-record notification queries.
     */
    public static boolean existeAgendamento() {
        List<Agendamento> agendamentos = obterAgendamentos();

        return agendamentos.size() > 0;
    }

    /**
     * Deletion is allowed only for finished states: no-show (5), cancelled (4), and concluded with
     * or without evaluation (2, 3).
     */
    public boolean podeExcluirAtendimento() {
        return this.situacao.equals(SITUACAO_NAO_COMPARECEU) || this.situacao.equals(SITUACAO_CANCELADO) || this.situacao.equals(SITUACAO_CONCLUIDO_SEM_AVALIACAO) || this.situacao.equals(SITUACAO_CONCLUIDO_COM_AVALIACAO);
    }

    public boolean estaAgendado() {
        return this.situacao.equals(SITUACAO_AGENDADO);
    }

    public boolean jaAvaliouAtendimento() {
        return this.situacao.equals(SITUACAO_CONCLUIDO_COM_AVALIACAO);
    }

    public boolean estaNaoCompareceu() {
        return this.situacao.equals(SITUACAO_NAO_COMPARECEU);
    }

    public boolean estaCancelado() {
        return this.situacao.equals(SITUACAO_CANCELADO);
    }

    public boolean estaExcluido() {
        return this.situacao.equals(SITUACAO_EXCLUIDO);
    }

    public boolean foiAtendimentoParcial() {
        return this.situacao.equals(SITUACAO_ATENDIDO_PARCIAL);
    }

    /**
     * The evaluation deadline is seven days after dataVaga: a slot on day D expires once now
     * passes D+7 at the parsed time of day. dataVaga is parsed before the status is checked, so if
     * DataUtil.parseDate returns null, requireNonNull throws NullPointerException whatever the
     * situacao.
     */
    public boolean esgotouPrazoAvaliacao() {
        Calendar dataAgendamento = Calendar.getInstance();

        dataAgendamento.setTime(Objects.requireNonNull(DataUtil.parseDate(this.dataVaga)));
        dataAgendamento.add(Calendar.DATE, 7);

        return this.situacao.equals(SITUACAO_CONCLUIDO_SEM_AVALIACAO) && dataAgendamento.getTime().before(new Date());
    }

    /**
     * Stores the unread count as text under badge_agendamento_count, with an empty string for
     * zero: 3 unread gives "3", none gives "". apply writes the preference asynchronously.
     */
    public static void recarregarContadorBadge() {
        Integer count = Agendamento.obterAgendamentosNaoLido().size();
        SharedPreferences.Editor editor = AgendamentoApplication.getPreferences().edit();
        editor.putString("badge_agendamento_count", count.equals(0) ? "" : count.toString());
        editor.apply();
    }

    /**
     * Same dialog, with no button whose background needs restoring.
     */
    public static void exibirOrientacoesGerais(Context context) {
        exibirOrientacoesGerais(context, null);
    }

    /**
     * The positive button only dismisses the dialog. The negative one also resets the given
     * button's background to transparent, and with a null button it just dismisses.
     */
    public static void exibirOrientacoesGerais(Context context, Button btnOrientacoesGerais) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.actionbar_title_orientacoes));
        builder.setMessage(context.getString(R.string.mensagem_orientacoes_gerais));
        builder.setPositiveButton(context.getString(R.string.alertDialogCienteButton), (di, i) -> {
        });
        builder.setNegativeButton(context.getString(R.string.alertDialogCancelarButton),
                btnOrientacoesGerais != null ? (di, i) -> btnOrientacoesGerais.setBackgroundResource(android.R.color.transparent) : null);

        builder.create().show();
    }

    /**
     * Submits the new appointment. On success it stores the server-issued ticket, access and
     * survey fields, saves the record and returns true. A null or empty token fails before any
     * request. Anything thrown while building or posting, including a null horaVaga, surfaces as
     * AmbienteIndisponivelException, and so does a null reply.
     */
    public static Boolean concluirAgendamento(Agendamento agendamento, String token) {
        ObterAgendamento obterAgendamento = null;

        if(token == null || token.isEmpty()) {
            throw new ErroGenericoServidorException("Erro ao concluir agendamento, tente novamente.");
        }

        HeaderPadrao headerPadrao = new HeaderPadrao("Agendamento", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");

        try {
            ConcluirAgendamentoParam requestParam = new ConcluirAgendamentoParam();
            requestParam.codigoUA = agendamento.numeroCAC;
            requestParam.dataHora = agendamento.chaveData + agendamento.horaVaga.replace(":", "");
            requestParam.idPerfil = String.valueOf(agendamento.perfil);
            requestParam.codigoServico = String.valueOf(agendamento.codigoServico);
            requestParam.tipoContribuinte = String.valueOf(agendamento.tipoContribuinte);
            requestParam.cpfRepresentante = agendamento.cpfRepresentante;
            requestParam.nomeRepresentante = agendamento.nomeRepresentante;
            requestParam.cpfCnpjContribuinte = agendamento.niContribuinte;
            requestParam.nomeContribuinte = agendamento.nomeContribuinte;
            // A null or empty phone is sent as a single space rather than left empty.
            requestParam.celular = (agendamento.telefone == null || agendamento.telefone.equals("") ? " " : agendamento.telefone);
            requestParam.idDispositivo = token;
            requestParam.so = String.valueOf(2);
            requestParam.libras = String.valueOf(agendamento.libras);

            obterAgendamento = URLConnectionUtil.doPost("https://api.agendamento.example:443/servicos-rfb/v2/Atendimento/realizarAgendamento", headerPadrao, requestParam, ObterAgendamento.class);
        } catch(Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        if(obterAgendamento == null) {
            throw new AmbienteIndisponivelException();
        } else {
            String codigoRetorno = obterAgendamento.codigoRetorno;
            String mensagemRetorno = obterAgendamento.mensagemRetorno;

            if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
                // sucesso
                agendamento.codigoAcesso = obterAgendamento.agendamento.codigoAcesso;
                agendamento.codigoSenha = obterAgendamento.agendamento.codigoSenha;
                agendamento.numeroSenha = obterAgendamento.agendamento.numeroSenha;
                agendamento.siglaSenha = obterAgendamento.agendamento.siglaSenha;
                agendamento.dataEmissao = obterAgendamento.agendamento.dataEmissao;
                agendamento.textoPesqSatisfacao = obterAgendamento.agendamento.textoPesqSatisfacao;
                agendamento.urlPesqSatisfacao = obterAgendamento.agendamento.urlPesqSatisfacao;
                agendamento.qrCodePesqSatisfacao = obterAgendamento.agendamento.qrCodePesqSatisfacao;
                // The save persists the new ticket fields. The empty list then lets a freshly
                // concluded appointment show no notifications without running a query.
                agendamento.save();
                agendamento.notificacoes = Collections.emptyList();
            } else {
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
            }
        }

        return true;
    }

    /**
     * Success is reported by throwing CanceladoException with the server message, after the record
     * is marked SITUACAO_CANCELADO and saved, so callers must treat that exception as the success
     * path. The true return is reached only when no branch throws, for example an OK code with a
     * null message, and then nothing changes locally.
     */
    public static Boolean cancelarAgendamento(Agendamento agendamento) {
        ObterAgendamento obterAgendamento;
        HeaderPadrao headerPadrao = new HeaderPadrao("Agendamento", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");

        try {
            CancelarAgendamentoParam requestParam = new CancelarAgendamentoParam();
            requestParam.codigoUA = agendamento.numeroCAC;
            requestParam.codigoSenha = agendamento.codigoSenha;
            requestParam.codigoAcesso = agendamento.codigoAcesso;

            obterAgendamento = URLConnectionUtil.doPost("https://api.agendamento.example:443/servicos-rfb/v2/Atendimento/cancelarAgendamento", headerPadrao, requestParam, ObterAgendamento.class);
        } catch(Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        if(obterAgendamento == null) {
            throw new AmbienteIndisponivelException();
        } else {
            String codigoRetorno = obterAgendamento.codigoRetorno;
            String mensagemRetorno = obterAgendamento.mensagemRetorno;

            if(CodigoRetorno.OK.getValue().equals(codigoRetorno) && mensagemRetorno != null) {
                agendamento.situacao = Agendamento.SITUACAO_CANCELADO;
                agendamento.save();

                throw new CanceladoException(mensagemRetorno);
            } else {
                if(CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
                    throw new AmbienteIndisponivelException();
                } else if(CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
                    throw new ParametrosInformadosNaoInformadosException();
                } else if(CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
                    throw new UsuarioSemPermissaoDeAcessoException();
                } else if(CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
                    throw new NenhumRegistroEncontradoException();
                } else if(mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
                    throw new ErroGenericoServidorException(mensagemRetorno);
                }
            }
        }

        return true;
    }

    /**
     * Sends the three ratings, the email and the comment. On success it stores them locally,
     * records the server's date and time as dataAvaliacao and moves the record to
     * SITUACAO_CONCLUIDO_COM_AVALIACAO. A null rating fails inside the try and so surfaces as
     * AmbienteIndisponivelException.
     */
    public static Boolean avaliarAtendimento(
        Agendamento agendamento,
        Float ratingAvaliacaoAtendimento,
        Float ratingOrientacoesRecebidas,
        Float ratingNotaAtendimento,
        String email,
        String comentario) {
        ObterAgendamento obterAgendamento = null;
        HeaderPadrao headerPadrao = new HeaderPadrao("Agendamento", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");

        try {
            AvaliarAtendimentoParam requestParam = new AvaliarAtendimentoParam();
            requestParam.codigoUA = agendamento.numeroCAC;
            requestParam.dataHora = agendamento.chaveData + agendamento.horaVaga.replace(":", "");
            requestParam.siglaSenha = agendamento.siglaSenha;
            requestParam.numeroSenha = agendamento.numeroSenha;
            requestParam.cpfRepresentante = agendamento.cpfRepresentante;
            requestParam.cpfCnpjContribuinte = agendamento.niContribuinte;
            requestParam.tipoContribuinte = String.valueOf(agendamento.tipoContribuinte);
            // Ratings are truncated to whole numbers for the request (4.5f is sent as "4"), while
            // the local fields keep the full Float.
            requestParam.atendimentoServidor = String.valueOf(ratingAvaliacaoAtendimento.intValue());
            requestParam.orientacoesRecebidas = String.valueOf(ratingOrientacoesRecebidas.intValue());
            requestParam.notaAtendimento = String.valueOf(ratingNotaAtendimento.intValue());
            requestParam.email = email;
            requestParam.comentario = comentario;

            obterAgendamento = URLConnectionUtil.doPost("https://api.agendamento.example:443/servicos-rfb/v2/Atendimento/avaliarAgendamento", headerPadrao, requestParam, ObterAgendamento.class);
        } catch(Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        if(obterAgendamento == null) {
            throw new AmbienteIndisponivelException();
        } else {
            String codigoRetorno = obterAgendamento.codigoRetorno;
            String mensagemRetorno = obterAgendamento.mensagemRetorno;

            if(CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
                // sucesso
                agendamento.ratingAvaliacaoAtendimento = ratingAvaliacaoAtendimento;
                agendamento.ratingOrientacoesRecebidas = ratingOrientacoesRecebidas;
                agendamento.ratingNotaAtendimento = ratingNotaAtendimento;
                agendamento.email = email;
                agendamento.comentario = comentario;
                // Joins the reply's date and time with a space before parsing.
                agendamento.dataAvaliacao = DataUtil.parseDateTime(obterAgendamento.dataConsulta + " " + obterAgendamento.horaConsulta);
                agendamento.situacao = SITUACAO_CONCLUIDO_COM_AVALIACAO;
                agendamento.save();

            } else {
                if(CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
                    throw new AmbienteIndisponivelException();
                } else if(CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
                    throw new ParametrosInformadosNaoInformadosException();
                } else if(CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
                    throw new UsuarioSemPermissaoDeAcessoException();
                } else if(CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
                    throw new NenhumRegistroEncontradoException();
                } else if(mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
                    throw new ErroGenericoServidorException(mensagemRetorno);
                }
            }
        }

        return true;
    }

    /**
     * Refreshes one record's status. Only an OK reply changes anything: naoLido is cleared and the
     * record saved even when the code is rejected. Non-OK replies are ignored, and the method
     * still returns true.
     */
    public static Boolean obterSituacaoAgendamento(Agendamento agendamento) {
        ObterSituacaoAgendamento obterSituacaoAgendamento = null;
        HeaderPadrao headerPadrao = new HeaderPadrao("Agendamento", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");

        try {
            SituacaoAgendamentoParam requestParam = new SituacaoAgendamentoParam();
            requestParam.codigoUA = agendamento.numeroCAC;
            requestParam.dataHora = agendamento.chaveData + agendamento.horaVaga.replace(":", "");
            requestParam.siglaSenha = agendamento.siglaSenha;
            requestParam.numeroSenha = agendamento.numeroSenha;
            requestParam.niContribuinte = agendamento.niContribuinte;
            requestParam.dataEmissao = agendamento.dataEmissao;

            obterSituacaoAgendamento = URLConnectionUtil.doPost("https://api.agendamento.example:443/servicos-rfb/v2/Atendimento/obterSituacaoAgendamento", headerPadrao, requestParam, ObterSituacaoAgendamento.class);
        } catch(Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        if(obterSituacaoAgendamento == null) {
            throw new AmbienteIndisponivelException();
        } else {
            String codigoRetorno = obterSituacaoAgendamento.codigoRetorno;

            if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
                //Se o valor retornado corresponde a uma situação agendamento permitida é atualizado
                if(obterSituacaoAgendamento.codigo >= Agendamento.SITUACAO_AGENDADO && obterSituacaoAgendamento.codigo <= Agendamento.SITUACAO_BLOQUEADO) {
                    // Example: codigo 10 is stored, while 0 or 11 leaves situacao unchanged.
                    agendamento.situacao = obterSituacaoAgendamento.codigo;
                }
                agendamento.naoLido = 0;
                agendamento.save();
            }
        }

        return true;
    }

    /**
     * Batch refresh. It builds one entry per record in code 1, 2 or 6, sends them all in one
     * request as a single JSON string, and writes each returned code back to the matching local
     * row. It returns false, with no request, when no record qualifies, and true otherwise.
     */
    public static Boolean obterSituacaoAgendamentos(List<Agendamento> agendamentos) {
        List<SituacaoAgendamentoParam> situacaoAgendamentos = new ArrayList<>();

        if(agendamentos.size() > 0) {
            for(Agendamento agendamento : agendamentos) {
                // só permite obter a situação dos agendamentos nos seguintes estados
                if(agendamento.situacao.equals(Agendamento.SITUACAO_AGENDADO) || agendamento.situacao.equals(Agendamento.SITUACAO_CONCLUIDO_SEM_AVALIACAO) || agendamento.situacao.equals(Agendamento.SITUACAO_AGUARDANDO)) {
                    SituacaoAgendamentoParam situacaoAgendamentoJson = new SituacaoAgendamentoParam();
                    situacaoAgendamentoJson.codigoUA = agendamento.numeroCAC;
                    // Unlike the single-record request, dataHora here is dataVaga and horaVaga
                    // with seconds: "09:30" becomes "<dataVaga> 09:30:00".
                    situacaoAgendamentoJson.dataHora = agendamento.dataVaga + " " + agendamento.horaVaga + ":00";
                    situacaoAgendamentoJson.siglaSenha = agendamento.siglaSenha;
                    situacaoAgendamentoJson.numeroSenha = agendamento.numeroSenha;
                    situacaoAgendamentoJson.niContribuinte = agendamento.niContribuinte;
                    situacaoAgendamentoJson.dataEmissao = agendamento.dataEmissao;

                    situacaoAgendamentos.add(situacaoAgendamentoJson);
                }
            }
        }

        // se não houver nenhum agendamento para obter situação termina o método
        if(situacaoAgendamentos.size() == 0) {
            return false;
        }

        // faz a conversão dos dados para json antes de fazer a chamada do request
        String json = new Gson().toJson(situacaoAgendamentos);
        HeaderPadrao headerPadrao = new HeaderPadrao("Agendamento", Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
        ObterSituacaoAgendamentos obterSituacaoAgendamentos = null;

        try {
            SituacaoAgentamentosParam requestParam = new SituacaoAgentamentosParam();
            requestParam.json = json;

            obterSituacaoAgendamentos = URLConnectionUtil.doPost("https://api.agendamento.example:443/servicos-rfb/v2/Atendimento/obterSituacaoAgendamentos", headerPadrao, requestParam, ObterSituacaoAgendamentos.class);
        } catch(Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        if(obterSituacaoAgendamentos == null) {
            throw new AmbienteIndisponivelException();
        } else {
            String codigoRetorno = obterSituacaoAgendamentos.codigoRetorno;

            // Non-OK codes are not mapped to exceptions here; the method returns true with no
            // updates.
            if(CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
                // sucesso
                if(obterSituacaoAgendamentos.situacaoAgendamentos != null && obterSituacaoAgendamentos.situacaoAgendamentos.size() > 0) {
                    for(SituacaoAgendamentoParam situacaoAgendamento : obterSituacaoAgendamentos.situacaoAgendamentos) {
                        // Each returned item is matched back by siglaSenha, numeroSenha and
                        // dataEmissao. An item whose record is gone (e.g. deleted meanwhile) is
                        // skipped.
                        Agendamento agendamento = Agendamento.obterAgendamento(situacaoAgendamento.siglaSenha, situacaoAgendamento.numeroSenha, situacaoAgendamento.dataEmissao);
                        if(agendamento == null) {
                            continue;
                        }
                        // Stored without the 1 to 10 range check used by obterSituacaoAgendamento,
                        // and naoLido is left untouched.
                        agendamento.situacao = situacaoAgendamento.codigo;
                        agendamento.save();
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void delete() {
        List<Notificacao> notificacoes = Notificacao.obterNotificacoes(this.siglaSenha, this.numeroSenha, this.dataEmissao);

        for(Notificacao notificacao : notificacoes) {
            notificacao.delete();
        }

        super.delete();
    }
}
