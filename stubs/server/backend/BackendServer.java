// Stand-in for the tax office's REST services at the three hosts the app writes (only the path
// /servicos-rfb/v2/... matters), for the Firebase console's Remote Config values
// (GET /firebase/remoteconfig) and for the push sender (pushes queued per registration id).
// State lives in memory, seeded from dados.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendServer {

    private static final Gson GSON = new Gson();
    /** How far from the user's point a unit is still offered. */
    private static final double RAIO_KM = 150;
    private static final String[] SITUACOES = {null, "Agendado", "Avaliar Atendimento", "Concluído", "Cancelado",
            "Não Compareceu", "Atendimento Hoje", "Sem Situação", "Atendido Parcial", "Excluído", "Bloqueado"};
    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter HORA_SEGUNDOS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter CHAVE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter CHAVE_HORA = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final DateTimeFormatter EMISSAO = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    private final HttpServer http;
    private final Dados dados;
    private final Random random = new SecureRandom();
    /** token issued -> device (idNuvem) it was issued for. */
    private final Map<String, String> tokens = new HashMap<>();
    /** captcha token -> letters of its image. */
    private final Map<String, String> desafios = new HashMap<>();
    /** codigoUA|perfil|yyyyMMddHHmm -> slots taken. */
    private final Map<String, Integer> ocupadas = new HashMap<>();
    private final List<Reserva> reservas = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();

    private BackendServer(int port) throws Exception {
        dados = GSON.fromJson(new InputStreamReader(abrirDados(), StandardCharsets.UTF_8), Dados.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::tratar);
        http.start();
    }

    /** Class-path resource backend/dados.json (stubs/server is a test resource root). */
    private static InputStream abrirDados() {
        return BackendServer.class.getResourceAsStream("dados.json");
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    /** Returns and removes the pushes queued for that device, oldest first. */
    public synchronized List<Map<String, String>> takePushes(String registrationId) {
        List<Map<String, String>> lista = pushes.remove(registrationId);
        return lista != null ? lista : new ArrayList<>();
    }

    /** The letters of a captcha image, as the person in front of the screen reads them. */
    public synchronized String lerCaptcha(String token) {
        return desafios.get(token);
    }

    /**
     * The back office changes a booking's situation (e.g. 2 after the service, 5 for a no-show)
     * and the booking's device gets a push with the message.
     */
    public synchronized void setSituacao(String siglaSenha, String numeroSenha, int situacao, String mensagem) {
        Reserva r = reserva(siglaSenha, numeroSenha, null);
        if (r == null) {
            throw new IllegalArgumentException("agendamento desconhecido");
        }
        if (situacao == 4 && r.situacao != 4) {
            liberar(r);
        }
        r.situacao = situacao;
        notificar(r, mensagem != null ? mensagem : "Agendamento " + r.codigoSenha + ": " + SITUACOES[situacao] + ".");
    }

    /** The Firebase console publishes a new value for a Remote Config key. */
    public synchronized void setRemoteConfig(String chave, String valor) {
        dados.remoteConfig.addProperty(chave, valor);
    }

    private synchronized void tratar(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            JsonObject resposta;
            // Answers with one flat object of key to string value, with no conditions, versions or
            // fetch limits; the Firebase Remote Config REST template instead nests each value
            // under parameters, with a defaultValue and optional conditional values.
            if (path.equals("/firebase/remoteconfig")) {
                resposta = new JsonObject();
                for (Map.Entry<String, JsonElement> e : dados.remoteConfig.entrySet()) {
                    JsonElement v = e.getValue();
                    // Links to files this server publishes name it by its own address.
                    resposta.addProperty(e.getKey(), (v.isJsonPrimitive() ? v.getAsString() : v.toString()).replace("{servidor}", url()));
                }
            } else if (path.startsWith("/publicacoes/") && path.endsWith(".epub")) {
                byte[] epub = epub(path.substring("/publicacoes/".length()));
                ex.getResponseHeaders().set("Content-Type", "application/epub+zip");
                ex.sendResponseHeaders(200, epub.length);
                ex.getResponseBody().write(epub);
                return;
            } else if (path.equals("/servicos-rfb/v2/Util/obterToken") && ex.getRequestMethod().equals("POST")) {
                // The token is the whole answer, as text; a request without idNuvem is refused.
                String token = obterToken(parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                if (token == null) {
                    ex.sendResponseHeaders(400, -1);
                    return;
                }
                byte[] corpo = token.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                ex.sendResponseHeaders(200, corpo.length);
                ex.getResponseBody().write(corpo);
                return;
            } else if (path.startsWith("/servicos-rfb/v2/") && ex.getRequestMethod().equals("POST")) {
                try {
                    resposta = atender(path.substring("/servicos-rfb/v2/".length()),
                            parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    resposta = retorno("99", "Erro interno");
                }
            } else {
                resposta = null;
            }
            if (resposta == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] corpo = resposta.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, corpo.length);
            ex.getResponseBody().write(corpo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A JSON object body or a form-encoded one, as name -> value. */
    private static Map<String, String> parametros(String corpo) {
        Map<String, String> p = new HashMap<>();
        if (corpo.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(corpo).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    p.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            for (String par : corpo.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private JsonObject atender(String servico, Map<String, String> p) {
        switch (servico) {
            case "Util/obterCaptcha": return desafio(retorno("00", "Sucesso"));
            case "Util/obterSetorUA": return obterSetorUA();
            case "Atendimento/obterSituacaoCadastral": return obterSituacaoCadastral(p);
            case "Atendimento/obterListaServicos": return obterListaServicos(p);
            case "Atendimento/validarServico": return validarServico(p);
            case "Atendimento/obterUA": return listaUA(dados.unidades.stream().filter(u -> u.uf.equals(p.get("uf"))).toList(), null);
            case "Atendimento/obterUA/UL": return listaUA(dados.unidades.stream().filter(u -> u.ul.equals(p.get("ul"))).toList(), null);
            case "Atendimento/obterUAServico": return obterUAServico(p);
            case "Atendimento/obterEnderecoUA": return obterEnderecoUA(p);
            case "Atendimento/obterDataVaga": return obterDataVaga(p);
            case "Atendimento/obterHoraVaga": return obterHoraVaga(p);
            case "Atendimento/obterDocumento": return obterDocumento(p);
            case "Atendimento/realizarAgendamento": return realizarAgendamento(p);
            case "Atendimento/obterSituacaoAgendamento": return obterSituacaoAgendamento(p);
            case "Atendimento/obterSituacaoAgendamentos": return obterSituacaoAgendamentos(p);
            case "Atendimento/cancelarAgendamento": return cancelarAgendamento(p);
            case "Atendimento/avaliarAgendamento": return avaliarAgendamento(p);
            default: return null;
        }
    }

    private static JsonObject retorno(String codigo, String mensagem) {
        JsonObject o = new JsonObject();
        o.addProperty("codigoRetorno", codigo);
        o.addProperty("mensagemRetorno", mensagem);
        return o;
    }

    // ---- Util

    /** Issues a token for the device, answered and also pushed to it; null without idNuvem. */
    private String obterToken(Map<String, String> p) {
        String idNuvem = p.get("idNuvem");
        if (idNuvem == null || idNuvem.isEmpty()) {
            return null;
        }
        String token = aleatorio("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 40);
        tokens.put(token, idNuvem);
        enfileirar(idNuvem, Map.of("tokenJWT", token));
        return token;
    }

    /** Adds a new captcha challenge (image, token, letras) to the answer. */
    private JsonObject desafio(JsonObject o) {
        String letras = aleatorio("ABCDEFGHIJKLMNOPQRSTUVWXYZ", 5);
        String token = aleatorio("0123456789abcdef", 32);
        desafios.put(token, letras);
        o.addProperty("captcha", Imagens.captcha(letras, random));
        o.addProperty("token", token);
        o.addProperty("letras", String.valueOf(letras.length()));
        return o;
    }

    /** A publication as an epub: a zip whose first entry is its media type, then its one chapter. */
    private static byte[] epub(String nome) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes(StandardCharsets.US_ASCII));
            zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/capitulo.xhtml"));
            zip.write(("<html><body><h1>" + nome + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private JsonObject obterSetorUA() {
        JsonArray setores = new JsonArray();
        for (Unidade u : dados.unidades) {
            JsonObject s = new JsonObject();
            s.addProperty("codigoUa", u.numeroCAC);
            s.addProperty("nomeUa", u.nomeCAC);
            s.addProperty("endereco", u.endereco);
            s.addProperty("nomeMunicipio", u.municipio);
            s.addProperty("siglaUf", u.uf);
            s.addProperty("latitudeEnd", u.latitude);
            s.addProperty("longitudeEnd", u.longitude);
            setores.add(s);
        }
        JsonObject o = retorno("00", "Sucesso");
        o.add("setores", setores);
        return o;
    }

    // ---- Contribuinte e serviços

    private JsonObject obterSituacaoCadastral(Map<String, String> p) {
        String dispositivo = tokens.get(p.getOrDefault("tokenAuth", ""));
        if (dispositivo == null || !dispositivo.equals(p.get("idDispositivo"))) {
            return retorno("02", "Usuário sem permissão de acesso");
        }
        Pessoa pessoa = pessoa(p.get("cpfCnpjContribuinte"));
        if (pessoa == null) {
            return retorno("03", "Contribuinte não encontrado");
        }
        if (pessoa.captcha) {
            String letras = p.get("token") != null ? desafios.remove(p.get("token")) : null;
            if (letras == null || !letras.equalsIgnoreCase(p.getOrDefault("resposta", "").trim())) {
                return desafio(retorno("06", "Informe os caracteres da imagem"));
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("niCpfCnpj", pessoa.ni);
        c.addProperty("sgUF", pessoa.uf);
        c.addProperty(pessoa.ni.length() == 11 ? "nomeCpfCnpj" : "nomeEmpresarialCompleto", pessoa.nome);
        Pessoa representante = pessoa(p.get("cpfRepresentante"));
        if (representante != null && representante.ni.length() == 11) {
            c.addProperty("niCPF", representante.ni);
            c.addProperty("nomeCPF", representante.nome);
        }
        JsonObject o = retorno("00", "Sucesso");
        o.add("contribuinte", c);
        return o;
    }

    private JsonObject obterListaServicos(Map<String, String> p) {
        JsonArray grupos = new JsonArray();
        for (Grupo g : dados.grupos) {
            JsonArray lista = new JsonArray();
            for (Servico s : dados.servicos) {
                if (s.agrupamento == g.agrupamento && String.valueOf(s.tipoContribuinte).equals(p.get("tipoContribuinte"))) {
                    s.nomeAgrupamento = g.nomeAgrupamento;
                    s.temVaga = dados.unidades.stream().anyMatch(u -> temVaga(u, s)) ? 1 : 0;
                    lista.add(GSON.toJsonTree(s));
                }
            }
            if (lista.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("agrupamento", g.agrupamento);
                o.addProperty("nomeAgrupamento", g.nomeAgrupamento);
                o.add("servicos", lista);
                grupos.add(o);
            }
        }
        if (grupos.size() == 0) {
            return retorno("03", "Nenhum serviço encontrado");
        }
        JsonObject o = retorno("00", "Sucesso");
        o.add("gruposServico", grupos);
        return o;
    }

    private JsonObject validarServico(Map<String, String> p) {
        Servico s = servico(p.get("codigoServico"));
        Unidade u = unidade(p.get("codigoUA"));
        if (s == null || (p.get("codigoUA") != null && u == null)) {
            return retorno("03", "Serviço ou unidade não encontrados");
        }
        if (!String.valueOf(s.tipoContribuinte).equals(p.get("identContribuinte"))) {
            return retorno("05", "Serviço não disponível para este tipo de contribuinte");
        }
        if (u != null && !u.servicos.contains(s.codigoServico)) {
            return retorno("05", "Serviço não oferecido nesta unidade");
        }
        if (u != null ? !temVaga(u, s) : dados.unidades.stream().noneMatch(x -> temVaga(x, s))) {
            return retorno("04", "Vagas esgotadas para este serviço");
        }
        JsonObject o = retorno("00", "Serviço validado com sucesso");
        o.addProperty("idPerfil", s.perfil);
        return o;
    }

    private JsonObject obterDocumento(Map<String, String> p) {
        List<String> nomes = dados.documentos.get(p.get("codigoServico"));
        if (nomes == null) {
            return retorno("03", "Nenhum documento encontrado");
        }
        JsonArray documentos = new JsonArray();
        for (int i = 0; i < nomes.size(); i++) {
            JsonObject d = new JsonObject();
            d.addProperty("codigoDocumento", i + 1);
            d.addProperty("nomeDocumento", nomes.get(i));
            documentos.add(d);
        }
        JsonObject o = retorno("00", "Sucesso");
        o.add("documentos", documentos);
        return o;
    }

    // ---- Unidades

    private JsonObject obterUAServico(Map<String, String> p) {
        Servico s = servico(p.get("servico"));
        List<Unidade> lista = dados.unidades.stream().filter(u -> s != null && u.servicos.contains(s.codigoServico)).toList();
        return listaUA(lista, new double[]{numero(p.get("latitude")), numero(p.get("longitude"))});
    }

    /**
     * The units as UA objects; when a point is given, only those within RAIO_KM of it, with their
     * distance, nearest first.
     */
    private static JsonObject listaUA(List<Unidade> lista, double[] ponto) {
        List<JsonObject> uas = new ArrayList<>();
        for (Unidade u : lista) {
            JsonObject ua = ua(u);
            if (ponto != null) {
                double km = distancia(ponto[0], ponto[1], numero(u.latitude), numero(u.longitude));
                if (km > RAIO_KM) {
                    continue;
                }
                ua.addProperty("distance", Math.round(km));
            }
            uas.add(ua);
        }
        if (uas.isEmpty()) {
            return retorno("03", "Não há Unidades de Atendimento para a consulta");
        }
        if (ponto != null) {
            uas.sort(Comparator.comparingInt(ua -> ua.get("distance").getAsInt()));
        }
        JsonArray array = new JsonArray();
        uas.forEach(array::add);
        JsonObject o = retorno("00", "Sucesso");
        o.add("uas", array);
        return o;
    }

    private static JsonObject ua(Unidade u) {
        JsonObject ua = new JsonObject();
        ua.addProperty("numeroCAC", u.numeroCAC);
        ua.addProperty("nomeCAC", u.nomeCAC);
        ua.addProperty("endereco", u.endereco);
        ua.addProperty("latitude", u.latitude);
        ua.addProperty("longitude", u.longitude);
        ua.addProperty("libras", u.libras);
        return ua;
    }

    private JsonObject obterEnderecoUA(Map<String, String> p) {
        Unidade u = unidade(p.get("codigoUA"));
        if (u == null) {
            return retorno("03", "Unidade não encontrada");
        }
        JsonObject o = retorno("00", "Sucesso");
        o.add("endereco", ua(u));
        return o;
    }

    /** Haversine distance in km. */
    private static double distancia(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- Vagas

    /** The unit's slot times on that day (none when closed), later than now. */
    private List<LocalDateTime> horarios(Unidade u, LocalDate dia) {
        List<LocalDateTime> lista = new ArrayList<>();
        if (u.dias.contains(dia.getDayOfWeek().getValue())) {
            LocalDateTime agora = LocalDateTime.now();
            for (LocalTime t = LocalTime.parse(dados.inicio); !t.isAfter(LocalTime.parse(dados.fim)); t = t.plusMinutes(dados.intervalo)) {
                if (dia.atTime(t).isAfter(agora)) {
                    lista.add(dia.atTime(t));
                }
            }
        }
        return lista;
    }

    private int livres(Unidade u, int perfil, LocalDateTime t) {
        return dados.perfis.getOrDefault(String.valueOf(perfil), 0) - ocupadas.getOrDefault(chave(u.numeroCAC, perfil, t), 0);
    }

    private static String chave(String codigoUA, int perfil, LocalDateTime t) {
        return codigoUA + "|" + perfil + "|" + t.format(CHAVE_HORA);
    }

    /** Free slots of the unit on that day. */
    private int vagasDia(Unidade u, int perfil, LocalDate dia) {
        return horarios(u, dia).stream().mapToInt(t -> Math.max(0, livres(u, perfil, t))).sum();
    }

    private boolean temVaga(Unidade u, Servico s) {
        if (!u.servicos.contains(s.codigoServico)) {
            return false;
        }
        for (LocalDate d = LocalDate.now(); d.isBefore(LocalDate.now().plusDays(31)); d = d.plusDays(1)) {
            if (vagasDia(u, s.perfil, d) > 0) {
                return true;
            }
        }
        return false;
    }

    private JsonObject obterDataVaga(Map<String, String> p) {
        Unidade u = unidade(p.get("codigoUA"));
        if (u == null) {
            return retorno("03", "Unidade não encontrada");
        }
        int perfil = (int) numero(p.get("idPerfil"));
        JsonArray datas = new JsonArray();
        for (LocalDate d = LocalDate.now(); d.isBefore(LocalDate.now().plusDays(31)); d = d.plusDays(1)) {
            int vagas = vagasDia(u, perfil, d);
            if (vagas > 0) {
                JsonObject v = new JsonObject();
                v.addProperty("vaga", vagas);
                v.addProperty("chave", d.format(CHAVE));
                v.addProperty("data", d.format(DIA));
                datas.add(v);
            }
        }
        if (datas.size() == 0) {
            return retorno("03", "Não há datas disponíveis");
        }
        JsonObject o = retorno("00", "Sucesso");
        o.add("dataVagas", datas);
        return o;
    }

    private JsonObject obterHoraVaga(Map<String, String> p) {
        Unidade u = unidade(p.get("codigoUA"));
        LocalDate dia = data(p.get("data"), CHAVE);
        if (u == null || dia == null) {
            return retorno("03", "Unidade ou data não encontradas");
        }
        int perfil = (int) numero(p.get("idPerfil"));
        JsonArray horas = new JsonArray();
        for (LocalDateTime t : horarios(u, dia)) {
            int vagas = livres(u, perfil, t);
            if (vagas > 0) {
                JsonObject h = new JsonObject();
                h.addProperty("vaga", vagas);
                h.addProperty("chave", t.format(CHAVE_HORA));
                h.addProperty("hora", t.format(HORA));
                horas.add(h);
            }
        }
        if (horas.size() == 0) {
            return retorno("03", "Não há horários disponíveis");
        }
        JsonObject o = retorno("00", "Sucesso");
        o.add("horaVagas", horas);
        return o;
    }

    // ---- Agendamentos

    private JsonObject realizarAgendamento(Map<String, String> p) {
        if (p.get("codigoUA") == null || p.get("dataHora") == null || p.get("codigoServico") == null
                || p.get("cpfCnpjContribuinte") == null || p.get("idDispositivo") == null) {
            return retorno("01", "Parâmetros não informados");
        }
        Unidade u = unidade(p.get("codigoUA"));
        Servico s = servico(p.get("codigoServico"));
        if (u == null || s == null || !u.servicos.contains(s.codigoServico)) {
            return retorno("03", "Unidade ou serviço não encontrados");
        }
        LocalDateTime t;
        try {
            t = LocalDateTime.parse(p.get("dataHora"), CHAVE_HORA);
        } catch (Exception e) {
            return retorno("01", "Data e hora inválidas");
        }
        if (!horarios(u, t.toLocalDate()).contains(t) || livres(u, s.perfil, t) <= 0) {
            return retorno("04", "O horário escolhido não está mais disponível. Escolha outro horário.");
        }
        ocupadas.merge(chave(u.numeroCAC, s.perfil, t), 1, Integer::sum);
        Reserva r = new Reserva();
        r.codigoUA = u.numeroCAC;
        r.perfil = s.perfil;
        r.dataHora = t;
        r.dispositivo = p.get("idDispositivo");
        r.siglaSenha = "AG";
        r.numeroSenha = String.format("%04d", reservas.size() + 1);
        r.codigoSenha = r.siglaSenha + r.numeroSenha;
        r.codigoAcesso = aleatorio("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
        r.dataEmissao = LocalDateTime.now().format(EMISSAO);
        r.situacao = 1;
        reservas.add(r);

        String url = "https://pesquisa.example/atendimento?senha=" + r.codigoSenha + "&ua=" + r.codigoUA;
        JsonObject a = new JsonObject();
        a.addProperty("siglaSenha", r.siglaSenha);
        a.addProperty("numeroSenha", r.numeroSenha);
        a.addProperty("codigoSenha", r.codigoSenha);
        a.addProperty("codigoAcesso", r.codigoAcesso);
        a.addProperty("dataEmissao", r.dataEmissao);
        a.addProperty("textoPesqSatisfacao", "Após o atendimento, responda à pesquisa de satisfação lendo o código abaixo.");
        a.addProperty("urlPesqSatisfacao", url);
        a.addProperty("qrCodePesqSatisfacao", Imagens.qrCode(url));
        notificar(r, "Agendamento " + r.codigoSenha + " confirmado para " + t.format(DIA) + " às " + t.format(HORA)
                + " em " + u.nomeCAC + ".");
        JsonObject o = retorno("00", "Agendamento realizado com Sucesso");
        o.add("agendamento", a);
        return o;
    }

    /** The booking with that ticket (and emission date, when given). */
    private Reserva reserva(String sigla, String numero, String dataEmissao) {
        return reservas.stream().filter(r -> r.siglaSenha.equals(sigla) && r.numeroSenha.equals(numero)
                && (dataEmissao == null || r.dataEmissao.equals(dataEmissao))).findFirst().orElse(null);
    }

    private JsonObject obterSituacaoAgendamento(Map<String, String> p) {
        Reserva r = reserva(p.get("siglaSenha"), p.get("numeroSenha"), p.get("dataEmissao"));
        if (r == null) {
            return retorno("03", "Agendamento não encontrado");
        }
        JsonObject o = retorno("00", "Sucesso");
        o.addProperty("codigo", r.situacao);
        o.addProperty("situacao", SITUACOES[r.situacao]);
        return o;
    }

    private JsonObject obterSituacaoAgendamentos(Map<String, String> p) {
        if (p.get("json") == null) {
            return retorno("01", "Parâmetros não informados");
        }
        JsonArray lista = new JsonArray();
        for (JsonElement e : JsonParser.parseString(p.get("json")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            Reserva r = reserva(texto(item, "siglaSenha"), texto(item, "numeroSenha"), texto(item, "dataEmissao"));
            if (r != null) {
                item.addProperty("codigo", r.situacao);
                item.addProperty("situacao", SITUACOES[r.situacao]);
                lista.add(item);
            }
        }
        JsonObject o = retorno("00", "Sucesso");
        o.add("situacaoAgendamentos", lista);
        return o;
    }

    private JsonObject cancelarAgendamento(Map<String, String> p) {
        Reserva r = reservas.stream().filter(x -> x.codigoUA.equals(p.get("codigoUA")) && x.codigoSenha.equals(p.get("codigoSenha"))
                && x.codigoAcesso.equals(p.get("codigoAcesso"))).findFirst().orElse(null);
        if (r == null) {
            return retorno("03", "Agendamento não encontrado");
        }
        if (r.situacao != 1) {
            return retorno("05", "Este agendamento não pode mais ser cancelado");
        }
        liberar(r);
        r.situacao = 4;
        notificar(r, "Agendamento " + r.codigoSenha + " cancelado.");
        return retorno("00", "Agendamento cancelado com sucesso");
    }

    private JsonObject avaliarAgendamento(Map<String, String> p) {
        Reserva r = reservas.stream().filter(x -> x.siglaSenha.equals(p.get("siglaSenha")) && x.numeroSenha.equals(p.get("numeroSenha"))
                && x.codigoUA.equals(p.get("codigoUA")) && x.dataHora.format(CHAVE_HORA).equals(p.get("dataHora"))).findFirst().orElse(null);
        if (r == null) {
            return retorno("03", "Agendamento não encontrado");
        }
        if (r.situacao == 3) {
            return retorno("05", "Este atendimento já foi avaliado");
        }
        if (r.situacao != 2) {
            return retorno("05", "Só é possível avaliar um atendimento concluído");
        }
        int[] notas = {(int) numero(p.get("atendimentoServidor")), (int) numero(p.get("orientacoesRecebidas")), (int) numero(p.get("notaAtendimento"))};
        for (int nota : notas) {
            if (nota < 1 || nota > 5) {
                return retorno("01", "Avalie as três categorias");
            }
        }
        r.situacao = 3;
        LocalDateTime agora = LocalDateTime.now();
        JsonObject o = retorno("00", "Avaliação registrada com Sucesso");
        o.addProperty("dataConsulta", agora.format(DIA));
        o.addProperty("horaConsulta", agora.format(HORA_SEGUNDOS));
        return o;
    }

    private void liberar(Reserva r) {
        ocupadas.merge(chave(r.codigoUA, r.perfil, r.dataHora), -1, Integer::sum);
    }

    /** Queues a message about the booking for its device, dated now. */
    private void notificar(Reserva r, String mensagem) {
        LocalDateTime agora = LocalDateTime.now();
        Map<String, String> m = new HashMap<>();
        // The app lists a booking's messages newest first by the text of data and hora, so both
        // are sent in a form whose text order is their time order.
        m.put("data", agora.format(DateTimeFormatter.ISO_LOCAL_DATE));
        m.put("hora", agora.format(HORA_SEGUNDOS));
        m.put("siglaSenha", r.siglaSenha);
        m.put("numeroSenha", r.numeroSenha);
        m.put("dataEmissao", r.dataEmissao);
        m.put("mensagem", mensagem);
        enfileirar(r.dispositivo, m);
    }

    private void enfileirar(String dispositivo, Map<String, String> push) {
        // Pushes are only held here until takePushes removes them, and nothing is sent to the
        // device; Firebase Cloud Messaging instead delivers each message to the device itself.
        pushes.computeIfAbsent(dispositivo, k -> new ArrayList<>()).add(push);
    }

    // ---- Utilitários

    private Pessoa pessoa(String ni) {
        return dados.contribuintes.stream().filter(x -> x.ni.equals(ni)).findFirst().orElse(null);
    }

    private Servico servico(String codigo) {
        return dados.servicos.stream().filter(x -> String.valueOf(x.codigoServico).equals(codigo)).findFirst().orElse(null);
    }

    private Unidade unidade(String codigo) {
        return dados.unidades.stream().filter(x -> x.numeroCAC.equals(codigo)).findFirst().orElse(null);
    }

    /** A number that may use a decimal comma; NaN when absent or invalid. */
    private static double numero(String s) {
        try {
            return Double.parseDouble(s.replace(",", "."));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static LocalDate data(String s, DateTimeFormatter f) {
        try {
            return LocalDate.parse(s, f);
        } catch (Exception e) {
            return null;
        }
    }

    private static String texto(JsonObject o, String nome) {
        return o.has(nome) && !o.get(nome).isJsonNull() ? o.get(nome).getAsString() : null;
    }

    private String aleatorio(String alfabeto, int tamanho) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tamanho; i++) {
            sb.append(alfabeto.charAt(random.nextInt(alfabeto.length())));
        }
        return sb.toString();
    }

    // ---- Dados (dados.json) e estado

    private static class Dados {
        List<Pessoa> contribuintes;
        Map<String, Integer> perfis;
        List<Grupo> grupos;
        List<Servico> servicos;
        Map<String, List<String>> documentos;
        String inicio, fim;
        int intervalo;
        List<Unidade> unidades;
        JsonObject remoteConfig;
    }

    private static class Pessoa {
        String ni, nome, uf;
        boolean captcha;
    }

    private static class Grupo {
        int agrupamento;
        String nomeAgrupamento;
    }

    /** Fields as the app's Servico has them. */
    private static class Servico {
        int codigoServico, tipoObrigatorio, agrupamento, perfil, tipoContribuinte, temVaga, maximoAtendimento;
        String codigoServicoContribuinte, nomeServico, nomeAtendimento, nomeAgrupamento, descricaoHint;
        boolean internet, presencial, telefone, obrigatorio;
    }

    private static class Unidade {
        String numeroCAC, nomeCAC, endereco, municipio, uf, ul, latitude, longitude;
        int libras;
        List<Integer> dias, servicos;
    }

    private static class Reserva {
        String codigoUA, dispositivo, siglaSenha, numeroSenha, codigoSenha, codigoAcesso, dataEmissao;
        int perfil, situacao;
        LocalDateTime dataHora;
    }
}
