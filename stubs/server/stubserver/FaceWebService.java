// A stand-in for the face web service, written from the SDK's callers (PersonApiClient, MatchService, DetectService,
// LivenessRequest, LivenessService): persons, groups, images and liveness transactions kept in memory on 127.0.0.1;
// a whole decodable image is one face, compared by a mean-centred 32x32 greyscale descriptor.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.function.Function;
import javax.imageio.ImageIO;

/**
 * Runs an in-memory HTTP face service on 127.0.0.1. handle reads the request body, then, while
 * holding the instance lock, route builds a key from the method and path (persons and groups ids
 * become "*") and dispatches to handlers that keep persons, groups, images, liveness transactions
 * and uploaded videos in insertion-ordered maps. Errors travel as Reply exceptions carrying a
 * status and JSON body, and any other runtime exception becomes a 400. Each decodable image counts
 * as one face covering the whole picture: stats samples it on a grid into brightness, contrast,
 * sharpness, saturation, border colour and a normalised 32x32 luminance descriptor, which
 * similarity compares by cosine mapped to [0,1]. A liveness package passes only when X-CLIENT-KEY
 * equals the hex SHA-256 of the body and an embedded JPEG falls within the brightness and
 * sharpness limits.
 */
public final class FaceWebService implements HttpHandler {
    /** za.QualityWarning codes, numbered as in QualityWarningMaps. */
    static final int LOW_QUALITY = 1, NOT_MATCHED = 14;
    /** Liveness judge on the core's own measures, stricter than the core (which only asks for luminance 40). */
    static final double MIN_BRIGHTNESS = 60, MAX_BRIGHTNESS = 230, MIN_SHARPNESS = 0.25;

    static final class Pic {
        int w, h;
        double brightness, contrast, sharpness, saturation;
        final double[] border = new double[3], desc = new double[1024];
        boolean flat;
    }

    static final class Entry {
        final String id;
        Object config;
        final Map<String, Image> images = new LinkedHashMap<>();
        final Set<String> persons = new LinkedHashSet<>();
        Entry(String id, Object config) { this.id = id; this.config = config; }
    }

    record Image(String id, String personId, String base64, Pic pic) { }

    static final class Tx {
        final String id, tag;
        byte[] video;
        String videoTag;
        Tx(String id, String tag) { this.id = id; this.tag = tag; }
    }

    static final class Reply extends RuntimeException {
        final int status;
        final transient Object body;
        Reply(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private final Map<String, Entry> persons = new LinkedHashMap<>(), groups = new LinkedHashMap<>();
    private final Map<String, Tx> transactions = new LinkedHashMap<>();
    private final Map<String, byte[]> legacyVideos = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubserver.FaceWebService <port>   (0 = any free port)");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("face web service stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the service on 127.0.0.1 (port 0 = a free port); the caller stops it with {@code stop(0)}. */
    public static HttpServer start(int port) throws IOException {
        ImageIO.setUseCache(false);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new FaceWebService());
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                out = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                        body, ex.getRequestHeaders().getFirst("X-CLIENT-KEY"));
            }
        } catch (Reply r) {
            status = r.status;
            out = r.body;
        } catch (RuntimeException e) {
            status = 400;
            out = obj("status_code", 400, "code", 400, "msg", "bad request: " + e);
        }
        boolean text = out instanceof String;
        byte[] bytes = (text ? (String) out : Json.write(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text ? "text/plain; charset=utf-8" : "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Object route(String method, String path, Map<String, String> q, byte[] body, String key) {
        String[] seg = path.startsWith("/api/") ? path.substring(5).split("/") : new String[]{path};
        boolean db = seg[0].equals("persons") || seg[0].equals("groups");
        StringBuilder k = new StringBuilder(method).append(' ');
        for (int n = 0; n < seg.length; n++) k.append(n > 0 ? "/" : "").append(db && n % 2 == 1 ? "*" : seg[n]);
        switch (k.toString()) {
            case "GET persons": return page(persons.values(), this::json, q);
            case "POST persons": return json(create(persons, json(body), "person"));
            case "GET persons/*": return json(find(persons, seg[1], "person"));
            case "PUT persons/*": return update(find(persons, seg[1], "person"), json(body));
            case "DELETE persons/*":
                persons.remove(find(persons, seg[1], "person").id);
                for (Entry g : groups.values()) g.persons.remove(seg[1]);
                return obj();
            case "GET persons/*/images": return page(find(persons, seg[1], "person").images.values(), this::json, q);
            case "POST persons/*/images": {
                Entry p = find(persons, seg[1], "person");
                Object data = json(body).get("image");
                Pic pic = stats(decode(data));
                if (pic == null) throw error(400, "image cannot be decoded");
                Image image = new Image(UUID.randomUUID().toString(), p.id, (String) data, pic);
                p.images.put(image.id(), image);
                return json(image);
            }
            case "GET persons/*/images/*": return image(seg[1], seg[3]).base64();
            case "DELETE persons/*/images/*": {
                Image image = image(seg[1], seg[3]);
                persons.get(image.personId()).images.remove(image.id());
                return obj();
            }
            case "GET persons/*/groups": {
                find(persons, seg[1], "person");
                List<Entry> list = new ArrayList<>();
                for (Entry g : groups.values()) if (g.persons.contains(seg[1])) list.add(g);
                return page(list, this::json, q);
            }
            case "GET groups": return page(groups.values(), this::json, q);
            case "POST groups": return json(create(groups, json(body), "group"));
            case "GET groups/*": return json(find(groups, seg[1], "group"));
            case "PUT groups/*": return update(find(groups, seg[1], "group"), json(body));
            case "DELETE groups/*":
                groups.remove(find(groups, seg[1], "group").id);
                return obj();
            case "GET groups/*/persons": {
                List<Entry> list = new ArrayList<>();
                for (String id : find(groups, seg[1], "group").persons) list.add(persons.get(id));
                return page(list, this::json, q);
            }
            case "PUT groups/*/persons": {
                Entry g = find(groups, seg[1], "group");
                Map<String, Object> b = json(body);
                for (Object id : list(b.get("add"))) find(persons, String.valueOf(id), "person");
                for (Object id : list(b.get("add"))) g.persons.add(String.valueOf(id));
                for (Object id : list(b.get("remove"))) g.persons.remove(String.valueOf(id));
                return obj();
            }
            case "POST search": return search(json(body));
            case "POST detect": return detect(json(body));
            case "POST match": return match(json(body));
            case "POST v2/liveness/start": {
                Map<String, Object> b = json(body);
                String tag = b.get("tag") instanceof String && !((String) b.get("tag")).isEmpty() ? (String) b.get("tag") : null;
                Tx t = new Tx(UUID.randomUUID().toString(), tag != null ? tag : UUID.randomUUID().toString());
                transactions.put(t.id, t);
                return obj("transactionId", t.id, "tag", t.tag, "config", obj(), "metadata", b.get("metadata") instanceof Map ? b.get("metadata") : obj());
            }
            case "POST v2/liveness": return submit(transaction(q.get("transactionId")), body, key);
            case "POST v2/liveness/video": {
                Tx t = transaction(q.get("transactionId"));
                if (body.length == 0) throw new Reply(400, obj("code", LOW_QUALITY, "msg", "empty video"));
                t.video = body;
                t.videoTag = q.get("tag");
                return obj("code", 0, "transactionId", t.id, "tag", t.videoTag, "size", body.length);
            }
            case "POST liveness":
                if (q.get("id") == null || body.length == 0) throw new Reply(400, obj("code", LOW_QUALITY, "msg", "no id or empty video"));
                legacyVideos.put(q.get("id") + "/" + q.get("try_id"), body);
                return obj("code", 0, "tag", q.get("tag"), "size", body.length);
            default:
                throw new Reply(404, obj("status_code", 404, "code", 404, "msg", "no endpoint " + method + " " + path));
        }
    }

    private static Entry find(Map<String, Entry> all, String id, String what) {
        Entry e = all.get(id);
        if (e == null) throw error(404, what + " " + id + " not found");
        return e;
    }

    private Image image(String personId, String imageId) {
        Image image = find(persons, personId, "person").images.get(imageId);
        if (image == null) throw error(404, "image " + imageId + " not found");
        return image;
    }

    /** A given id is kept when free and made of letters, digits and '-' (never '_'); without one a UUID is made. */
    private static Entry create(Map<String, Entry> all, Map<String, Object> b, String what) {
        String id = b.get("id") == null ? UUID.randomUUID().toString() : String.valueOf(b.get("id"));
        if (!id.matches("[A-Za-z0-9-]+")) throw error(400, what + " id may hold only letters, digits and '-'");
        if (all.containsKey(id)) throw error(409, what + " " + id + " exists");
        Entry e = new Entry(id, b.get("config"));
        all.put(id, e);
        return e;
    }

    private static Object update(Entry e, Map<String, Object> b) {
        if (b.containsKey("config")) e.config = b.get("config");
        return obj();
    }

    private Object json(Entry e) { return obj("id", e.id, "config", e.config); }

    private Object json(Image i) { return obj("id", i.id(), "personId", i.personId()); }

    /** page is 1-based; with both page and size one slice, else everything as page 1. */
    private static <T> Map<String, Object> page(Collection<T> all, Function<T, Object> toJson, Map<String, String> q) {
        List<T> list = new ArrayList<>(all);
        int n = list.size(), page = 1, size = Math.max(n, 1);
        if (q.containsKey("page") && q.containsKey("size")) {
            page = positive(q.get("page"), "page");
            size = positive(q.get("size"), "size");
        }
        List<Object> items = new ArrayList<>();
        for (long i = (long) (page - 1) * size; i < Math.min(n, (long) page * size); i++) items.add(toJson.apply(list.get((int) i)));
        return obj("items", items, "page", page, "totalPages", (n + size - 1) / size);
    }

    private static int positive(String value, String name) {
        if (value.matches("[0-9]{1,9}") && Integer.parseInt(value) >= 1) return Integer.parseInt(value);
        throw error(400, name + " must be a whole number from 1");
    }

    private Object search(Map<String, Object> b) {
        Pic query = stats(decode(b.get("image")));
        if (query == null) throw error(400, "image cannot be decoded");
        Collection<String> ids = persons.keySet();
        if (!list(b.get("groups")).isEmpty()) {
            ids = new LinkedHashSet<>();
            for (Object g : list(b.get("groups"))) ids.addAll(find(groups, String.valueOf(g), "group").persons);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (String id : ids) {
            Entry p = persons.get(id);
            Image best = null;
            for (Image image : p.images.values()) {
                if (best == null || similarity(query, image.pic()) > similarity(query, best.pic())) best = image;
            }
            double s = best == null ? -1 : round(similarity(query, best.pic()));
            if (best != null && s >= num(b.get("threshold"), 0)) found.add(obj("id", p.id, "config", p.config, "similarity", s, "imageId", best.id()));
        }
        found.sort(Comparator.comparingDouble(m -> -(Double) m.get("similarity")));
        return obj("persons", found.subList(0, (int) Math.max(0, Math.min(found.size(), num(b.get("limit"), found.size())))));
    }

    private Object match(Map<String, Object> b) {
        List<?> images = list(b.get("images"));
        Pic[] pics = new Pic[images.size()];
        List<Object> detections = new ArrayList<>(), results = new ArrayList<>();
        for (int i = 0; i < pics.length; i++) {
            pics[i] = stats(decode(map(images.get(i)).get("data")));
            detections.add(pics[i] == null ? obj("imageIndex", i, "status", 1)
                    : obj("imageIndex", i, "status", 0, "faces", List.of(obj("faceIndex", 0, "roi", roi(pics[i])))));
        }
        for (int i = 0; i < pics.length; i++) {
            for (int k = i + 1; k < pics.length; k++) {
                if (pics[i] == null || pics[k] == null) continue;
                double s = round(similarity(pics[i], pics[k]));
                results.add(obj("firstIndex", i, "firstFaceIndex", 0, "secondIndex", k, "secondFaceIndex", 0, "similarity", s, "score", s));
            }
        }
        return obj("code", 0, "detections", detections, "results", results);
    }

    private Object detect(Map<String, Object> b) {
        BufferedImage img = decode(b.get("image"));
        if (img == null) throw new Reply(400, obj("code", 1, "msg", "image cannot be decoded"));
        Pic pic = stats(img);
        Map<String, Object> params = map(b.get("processParam")), face = obj("faceIndex", 0, "roi", roi(pic));
        Map<String, Object> qualityRoot = map(params.get("quality"));
        List<?> background = list(qualityRoot.get("backgroundMatchColor"));
        List<Object> quality = new ArrayList<>(), attributes = new ArrayList<>();
        for (Object o : list(qualityRoot.get("config"))) {
            String name = String.valueOf(map(o).get("name"));
            double v = round(measure(pic, name, background));
            List<?> range = list(map(o).get("range"));
            boolean within = range.size() != 2 || (v >= num(range.get(0), v) && v <= num(range.get(1), v));
            quality.add(obj("name", name, "value", v, "range", range.size() == 2 ? range : null, "status", within ? 0 : 1));
        }
        for (Object o : list(map(params.get("attributes")).get("config"))) {
            String name = String.valueOf(map(o).get("name"));
            double v = measure(pic, name, background);
            attributes.add(obj("name", name, "value", round(v), "confidence", round(Math.min(1, Math.abs(2 * v - 1)))));
        }
        if (!quality.isEmpty()) face.put("quality", quality);
        if (!attributes.isEmpty()) face.put("attributes", attributes);
        if (params.get("crop") instanceof Map) {
            Map<String, Object> crop = map(params.get("crop"));
            face.put("crop", crop(img, crop));
            if (Boolean.TRUE.equals(crop.get("returnOriginalRect"))) face.put("originalRect", roi(pic));
        }
        return obj("code", 0, "scenario", params.get("scenario"), "tag", b.get("tag"), "detections", List.of(face));
    }

    /** Named measures in [0,1] (sizes in pixels); any other name is a fixed projection of the descriptor. */
    private static double measure(Pic p, String name, List<?> background) {
        switch (name.toLowerCase().replaceAll("[^a-z]", "")) {
            case "brightness": return p.brightness / 255;
            case "contrast": return Math.min(1, p.contrast / 127.5);
            case "sharpness": return 1 - Math.exp(-p.sharpness / 8);
            case "blur": return Math.exp(-p.sharpness / 8);
            case "saturation": return p.saturation;
            case "width": case "imagewidth": case "facewidth": return p.w;
            case "height": case "imageheight": case "faceheight": return p.h;
            case "facesize": return Math.min(p.w, p.h);
            default:
                if (name.toLowerCase().contains("background") && background.size() == 3) {
                    double d = 0;
                    for (int c = 0; c < 3; c++) d += Math.pow(p.border[c] - num(background.get(c), 0), 2);
                    return Math.max(0, 1 - Math.sqrt(d) / (255 * Math.sqrt(3)));
                }
                Random r = new Random(name.hashCode());
                double z = 0;
                for (double d : p.desc) z += d * r.nextGaussian();
                return 1 / (1 + Math.exp(-2 * z));
        }
    }

    /** The face (the whole image) scaled into size [height, width], centred, padded with padColor (black). */
    private static String crop(BufferedImage img, Map<String, Object> c) {
        List<?> size = list(c.get("size")), pad = list(c.get("padColor"));
        int h = size.size() == 2 ? (int) num(size.get(0), 0) : img.getHeight(), w = size.size() == 2 ? (int) num(size.get(1), 0) : img.getWidth();
        if (w < 1 || h < 1 || (long) w * h > 16_000_000) throw new Reply(400, obj("code", 1, "msg", "bad crop size"));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(pad.size() == 3 ? new Color(channel(pad.get(0)), channel(pad.get(1)), channel(pad.get(2))) : Color.BLACK);
        g.fillRect(0, 0, w, h);
        double scale = Math.min((double) w / img.getWidth(), (double) h / img.getHeight());
        int dw = Math.max(1, (int) Math.round(img.getWidth() * scale)), dh = Math.max(1, (int) Math.round(img.getHeight() * scale));
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, (w - dw) / 2, (h - dh) / 2, dw, dh, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try { ImageIO.write(out, "png", png); } catch (IOException e) { throw new UncheckedIOException(e); }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static int channel(Object v) { return (int) Math.max(0, Math.min(255, num(v, 0))); }

    private Tx transaction(String id) {
        Tx t = id == null ? null : transactions.get(id);
        if (t == null) throw new Reply(404, obj("code", NOT_MATCHED, "msg", "transaction " + id + " not found"));
        return t;
    }

    /** The package is the core's (JSON manifest, best-frame JPEG, added data) and its key hex(sha256(package)). */
    private Object submit(Tx t, byte[] pack, String key) {
        if (pack.length == 0) return obj("code", NOT_MATCHED, "msg", "empty package");
        try {
            if (key == null || !key.trim().equalsIgnoreCase(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pack)))) {
                return obj("code", NOT_MATCHED, "msg", "package does not match its X-CLIENT-KEY");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Pic face = null;
        for (int at = 0; face == null && at + 2 < pack.length; at++) {
            if ((pack[at] & 0xFF) == 0xFF && (pack[at + 1] & 0xFF) == 0xD8 && (pack[at + 2] & 0xFF) == 0xFF) {
                face = stats(read(new ByteArrayInputStream(pack, at, pack.length - at)));
            }
        }
        if (face == null) return obj("code", LOW_QUALITY, "msg", "no face image in the package");
        String measured = String.format("brightness %.1f, sharpness %.2f", face.brightness, face.sharpness);
        if (face.brightness < MIN_BRIGHTNESS || face.brightness > MAX_BRIGHTNESS || face.sharpness < MIN_SHARPNESS) {
            return obj("code", LOW_QUALITY, "msg", "dull face image: " + measured);
        }
        return obj("code", 0, "status", 0, "transactionId", t.id, "tag", t.tag, "msg", measured);
    }

    private static BufferedImage decode(Object base64) {
        try { return base64 instanceof String ? read(new ByteArrayInputStream(Base64.getMimeDecoder().decode((String) base64))) : null; }
        catch (IllegalArgumentException e) { return null; }
    }

    private static BufferedImage read(ByteArrayInputStream in) {
        try { return ImageIO.read(in); } catch (IOException | RuntimeException e) { return null; }
    }

    /** Measures on the core's grid (about 240 samples across): mean luminance, its spread, mean horizontal step. */
    static Pic stats(BufferedImage img) {
        if (img == null) return null;
        Pic p = new Pic();
        p.w = img.getWidth();
        p.h = img.getHeight();
        int s = Math.max(1, Math.min(p.w, p.h) / 240), gw = (p.w + s - 1) / s, gh = (p.h + s - 1) / s, n = gw * gh;
        double sum = 0, squares = 0, step = 0, borderCount = 0, last = 0;
        int[] cells = new int[1024];
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                int rgb = img.getRGB(x * s, y * s), r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
                double l = 0.299 * r + 0.587 * g + 0.114 * b;
                int max = Math.max(r, Math.max(g, b)), cell = (y * 32 / gh) * 32 + x * 32 / gw;
                sum += l;
                squares += l * l;
                step += x > 0 ? Math.abs(l - last) : 0;
                last = l;
                p.saturation += max == 0 ? 0 : (max - Math.min(r, Math.min(g, b))) / (double) max;
                if (x <= gw / 10 || y <= gh / 10 || x >= gw - gw / 10 - 1 || y >= gh - gh / 10 - 1) {
                    for (int c = 0; c < 3; c++) p.border[c] += rgb >> (16 - 8 * c) & 0xFF;
                    borderCount++;
                }
                p.desc[cell] += l;
                cells[cell]++;
            }
        }
        p.brightness = sum / n;
        p.contrast = Math.sqrt(Math.max(0, squares / n - p.brightness * p.brightness));
        p.sharpness = step / n;
        p.saturation /= n;
        double norm = 0;
        for (int c = 0; c < 3; c++) p.border[c] /= borderCount;
        for (int c = 0; c < 1024; c++) {
            p.desc[c] = (cells[c] == 0 ? p.brightness : p.desc[c] / cells[c]) - p.brightness;
            norm += p.desc[c] * p.desc[c];
        }
        p.flat = norm < 1e-6;
        for (int c = 0; c < 1024; c++) p.desc[c] = p.flat ? 0 : p.desc[c] / Math.sqrt(norm);
        return p;
    }

    /** Cosine of the mean-centred descriptors mapped to [0,1]; two flat images compare by brightness. */
    static double similarity(Pic a, Pic b) {
        if (a.flat || b.flat) return a.flat && b.flat ? 1 - Math.abs(a.brightness - b.brightness) / 255 : 0.5;
        double dot = 0;
        for (int c = 0; c < 1024; c++) dot += a.desc[c] * b.desc[c];
        return Math.max(0, Math.min(1, (dot + 1) / 2));
    }

    private static List<Integer> roi(Pic p) { return List.of(0, 0, p.w, p.h); }

    private static Reply error(int status, String msg) { return new Reply(status, obj("status_code", status, "msg", msg)); }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Map<String, Object> json(byte[] body) {
        Object v = Json.parse(new String(body, StandardCharsets.UTF_8));
        if (!(v instanceof Map)) throw error(400, "body must be a JSON object");
        return map(v);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : Collections.emptyMap(); }

    private static List<?> list(Object o) { return o instanceof List ? (List<?>) o : Collections.emptyList(); }

    private static double num(Object o, double fallback) { return o instanceof Number ? ((Number) o).doubleValue() : fallback; }

    private static double round(double v) { return Math.round(v * 10000) / 10000.0; }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
