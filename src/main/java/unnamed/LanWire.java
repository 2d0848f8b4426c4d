/*
 * The LAN commands' wire: each command's arguments are one JSON object with "version": 1 and
 * exactly the keys the command reads, and each answer a JSON object with "version": 1 and the
 * scope's "key" ({"owner": ..., "name": ...}). Bytes travel as base64 text.
 */
package unnamed;

import android.util.Base64;

import app.tauri.plugin.JSObject;

import com.dalmevex.teacherpal.lan.LanCeilings;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LanWire {
    /**
     * Every argument failure, whether from bad JSON, a wrong key set, a wrong type or a bad value,
     * carries this one code; only stageResponse raises another.
     */
    private static final String INVALID = "LAN_INVALID_OPERATION";

    // A missing or extra key, a version other than 1 or args that are not a JSON object fail.
    public static LinkedHashMap<String, Object> parseArgs(String rawArgs, List<String> keys) throws LanFailure {
        // Absent arguments are always invalid here; they never read as an empty set.
        if (rawArgs == null) {
            throw new LanFailure(INVALID);
        }
        try {
            // Text that is not a JSON object makes the constructor throw JSONException, which maps
            // to the same invalid code below.
            LinkedHashMap<String, Object> args = members(new JSONObject(rawArgs), keys);
            // The version must be the Integer 1: org.json reads 1 as an Integer, so "1", 1.0 or
            // true all fail.
            if (!Integer.valueOf(1).equals(args.get("version"))) {
                throw new LanFailure(INVALID);
            }
            return args;
        } catch (JSONException e) {
            throw new LanFailure(INVALID);
        }
    }

    private static LinkedHashMap<String, Object> members(JSONObject object, List<String> keys)
            throws LanFailure, JSONException {
        // Counting first and then requiring each listed key means exactly the listed keys: with
        // keys version, owner, ceilings, an object of version, owner and extra passes the count
        // but fails on ceilings, and a fourth key fails here.
        if (object.length() != keys.size()) {
            throw new LanFailure(INVALID);
        }
        LinkedHashMap<String, Object> members = new LinkedHashMap<>();
        for (String key : keys) {
            if (!object.has(key)) {
                throw new LanFailure(INVALID);
            }
            // A JSON null counts as present and arrives as JSONObject.NULL, so a later text or
            // positive check is what rejects it.
            members.put(key, object.get(key));
        }
        return members;
    }

    /**
     * Checks that a nested value is an object with exactly these keys; an array, string or null
     * fails.
     */
    private static LinkedHashMap<String, Object> object(Object value, String... keys) throws LanFailure {
        if (!(value instanceof JSONObject)) {
            throw new LanFailure(INVALID);
        }
        try {
            return members((JSONObject) value, Arrays.asList(keys));
        } catch (JSONException e) {
            throw new LanFailure(INVALID);
        }
    }

    /**
     * Only a non-empty String passes; numbers are not turned into text, so 42 fails as an owner
     * just as "" does.
     */
    private static String text(Object value) throws LanFailure {
        if (value instanceof String && !((String) value).isEmpty()) {
            return (String) value;
        }
        throw new LanFailure(INVALID);
    }

    /**
     * Only an Integer above zero passes: 0, -3 and 1.5 fail, and so does a number too large for an
     * int, which org.json reads as a Long.
     */
    private static int positive(Object value) throws LanFailure {
        if (value instanceof Integer && (Integer) value > 0) {
            return (Integer) value;
        }
        throw new LanFailure(INVALID);
    }

    /**
     * A key is an object holding exactly owner and name, both non-empty strings.
     */
    public static ScopeKey scopeKey(Object value) throws LanFailure {
        Map<String, Object> key = object(value, "owner", "name");
        return new ScopeKey(text(key.get("owner")), text(key.get("name")));
    }

    private static LinkedHashMap<String, Object> args(String rawArgs, String... keys) throws LanFailure {
        // Prefixes version to the command's keys: copyOf pads with nulls, then arraycopy fills
        // them, so owner, ceilings becomes version, owner, ceilings.
        String[] all = Arrays.copyOf(new String[]{"version"}, keys.length + 1);
        System.arraycopy(keys, 0, all, 1, keys.length);
        return parseArgs(rawArgs, Arrays.asList(all));
    }

    // {"version": 1, "owner": ..., "ceilings": {"minutes": >0, "bytes": >0, "secure": boolean}}
    public static ReserveRequest reserveRequest(String rawArgs) throws LanFailure {
        Map<String, Object> args = args(rawArgs, "owner", "ceilings");
        Map<String, Object> ceilings = object(args.get("ceilings"), "minutes", "bytes", "secure");
        // secure must be a real JSON boolean, so the string "true" fails; it is checked before the
        // cast below.
        if (!(ceilings.get("secure") instanceof Boolean)) {
            throw new LanFailure(INVALID);
        }
        // minutes and bytes must be positive ints; LanScopeFactory turns minutes into a range in
        // long milliseconds, so 5 minutes lasts 300000.
        return new ReserveRequest(text(args.get("owner")), new LanCeilings(positive(ceilings.get("minutes")),
                positive(ceilings.get("bytes")), (Boolean) ceilings.get("secure")));
    }

    // {"version": 1, "key": ..., "candidateId": "host:port", "options": {"root": "eSCL"}}
    public static ClaimRequest claimRequest(String rawArgs) throws LanFailure {
        Map<String, Object> args = args(rawArgs, "key", "candidateId", "options");
        Map<String, Object> options = object(args.get("options"), "root");
        // Called only to reject an empty or non-string root; ClaimRequest gets the whole options
        // map.
        text(options.get("root"));
        return new ClaimRequest(scopeKey(args.get("key")), text(args.get("candidateId")), options);
    }

    // {"version": 1, "key": ..., "candidateId": ..., "timeout": milliseconds}
    public static ProbeRequest probeRequest(String rawArgs) throws LanFailure {
        Map<String, Object> args = args(rawArgs, "key", "candidateId", "timeout");
        return new ProbeRequest(scopeKey(args.get("key")), text(args.get("candidateId")), positive(args.get("timeout")));
    }

    // {"version": 1, "key": ..., "candidateId": ..., "window": minutes, "limit": documents}
    public static BeginScanRequest beginScanRequest(String rawArgs) throws LanFailure {
        Map<String, Object> args = args(rawArgs, "key", "candidateId", "window", "limit");
        return new BeginScanRequest(scopeKey(args.get("key")), text(args.get("candidateId")),
                positive(args.get("window")), positive(args.get("limit")));
    }

    // {"version": 1, "key": ..., "scanId": ..., "sequence": n, "token": ...}, and "jobId" for the
    // stages on the device's job (DOCUMENT, REVALIDATE).
    public static StageRequest stageRequest(String rawArgs, HeaderKind kind) throws LanFailure {
        // DOCUMENT and REVALIDATE need jobId; for PREPARE and POST a jobId is an extra key and
        // fails the exact-key check.
        boolean onDeviceJob = kind == HeaderKind.DOCUMENT || kind == HeaderKind.REVALIDATE;
        Map<String, Object> args = onDeviceJob ? args(rawArgs, "key", "scanId", "sequence", "jobId", "token")
                : args(rawArgs, "key", "scanId", "sequence", "token");
        Object sequence = args.get("sequence");
        // Unlike positive, sequence may be zero and may exceed int range as a Long: 0 and
        // 5000000000 pass, while -1 or 2.0 fail.
        if (!(sequence instanceof Integer || sequence instanceof Long) || ((Number) sequence).longValue() < 0) {
            throw new LanFailure(INVALID);
        }
        // jobId is null for the stages before the device has a job.
        return new StageRequest(scopeKey(args.get("key")), text(args.get("scanId")), ((Number) sequence).longValue(),
                onDeviceJob ? text(args.get("jobId")) : null, text(args.get("token")));
    }

    // {"version": 1, "key": ..., "scanId": ...}
    public static CancelScanRequest cancelScanRequest(String rawArgs) throws LanFailure {
        Map<String, Object> args = args(rawArgs, "key", "scanId");
        return new CancelScanRequest(scopeKey(args.get("key")), text(args.get("scanId")));
    }

    private static JSObject answer(ScopeKey key) {
        // Every answer starts with version 1 and the scope key echoed as owner and name.
        return new JSObject().put("version", 1).put("key", new JSObject().put("owner", key.owner).put("name", key.name));
    }

    private static String base64(byte[] bytes) {
        // NO_WRAP keeps the base64 on one line with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static JSObject statusResponse(ScopeKey key, ScopeSnapshot snapshot) {
        return answer(key).put("state", snapshot.state).put("rangeStart", snapshot.rangeStart)
                .put("rangeEnd", snapshot.rangeEnd).put("secure", snapshot.secure);
    }

    public static JSObject claimResponse(ScopeKey key, CandidateDescriptor descriptor) {
        return answer(key).put("candidate", new JSObject().put("id", descriptor.id)
                .put("address", descriptor.address).put("root", descriptor.root));
    }

    public static JSObject probeResponse(ScopeKey key, String candidateId, byte[] capabilities) {
        return answer(key).put("candidateId", candidateId).put("capabilities", base64(capabilities));
    }

    public static JSObject beginResponse(ScopeKey key, String scanId, ScanJob job) {
        return answer(key).put("scanId", scanId).put("token", job.token).put("window", job.window)
                .put("limit", job.limit);
    }

    // A POST answers the device's job id, the other stages the body; a payload that does not fit
    // its stage is an invalid response.
    public static JSObject stageResponse(ScopeKey key, String scanId, HeaderKind kind, StagePayload payload,
            boolean secured) throws LanFailure {
        byte[] bytes = payload.bytes;
        // && binds tighter than ||: a body over its ceiling fails at any stage, e.g. 2000 bytes
        // against a 1024 ceiling, while an empty body fails only for POST, so an empty DOCUMENT
        // still answers an empty body.
        if (bytes.length > payload.ceiling || kind == HeaderKind.POST && bytes.length == 0) {
            throw new LanFailure("LAN_INVALID_RESPONSE");
        }
        JSObject answer = answer(key).put("scanId", scanId).put("stage", stageName(kind)).put("secured", secured);
        // The POST bytes are the device's job id, decoded as UTF-8 text; other stages send the raw
        // bytes as base64.
        return kind == HeaderKind.POST ? answer.put("jobId", new String(bytes, StandardCharsets.UTF_8))
                : answer.put("body", base64(bytes));
    }

    public static JSObject cancelScanResponse(ScopeKey key, String scanId, boolean wasActive, boolean secured) {
        return answer(key).put("scanId", scanId).put("wasActive", wasActive).put("secured", secured);
    }

    public static JSObject cancelResponse(ScopeKey key, boolean wasActive) {
        return answer(key).put("wasActive", wasActive);
    }

    // extra's members are added when it is not null.
    public static JSObject failureObject(ScopeKey key, String scanId, String stage, String outcome, boolean secured,
            JSONObject extra) {
        JSObject failure = answer(key).put("scanId", scanId).put("stage", stage).put("outcome", outcome)
                .put("secured", secured);
        if (extra != null) {
            for (Iterator<String> names = extra.keys(); names.hasNext(); ) {
                String name = names.next();
                // extra is put after the fixed fields, so an extra member named outcome or stage
                // replaces the value set above.
                failure.put(name, extra.opt(name));
            }
        }
        return failure;
    }

    public static String stageName(HeaderKind kind) {
        // Locale.ROOT keeps the lowercasing independent of the device locale, so REVALIDATE
        // becomes revalidate.
        return kind.name().toLowerCase(Locale.ROOT);
    }
}
