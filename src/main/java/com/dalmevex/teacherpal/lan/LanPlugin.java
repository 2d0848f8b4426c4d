/*
 * Exposes a LAN scanning workflow to the Tauri webview as commands that all share one scope entry,
 * held in an AtomicReference. A client reserves a scope with reserveLanScope, claims a candidate
 * into it with manualLanCandidate, probes that candidate, and opens a scan session with
 * beginLanScan. It then drives the stages through scanStageCall, and the result of each stage
 * comes back through a callback into onProbeResult or onScanStageResult. Every command must run on
 * the main looper while the plugin is alive and its native binding is current, and each Invoke is
 * answered at most once. Lifecycle hooks and the native* methods let a native authority attach,
 * query or revoke the binding; pause, destroy and revoke all release the held reservation.
 */
package com.dalmevex.teacherpal.lan;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.BeginScanRequest;
import unnamed.CancelScanRequest;
import unnamed.CandidateDescriptor;
import unnamed.CandidateHandle;
import unnamed.CandidateReference;
import unnamed.CheckResult;
import unnamed.ClaimRequest;
import unnamed.Completion;
import unnamed.CoroutineFunction;
import unnamed.HeaderKind;
import unnamed.ActivityHost;
import unnamed.InvalidResponseCode;
import unnamed.InvokeResponder;
import unnamed.LanCompanion;
import unnamed.LanFailure;
import unnamed.LanScopeEntry;
import unnamed.LanScopeFactory;
import unnamed.LanWire;
import unnamed.Lists;
import unnamed.LooperChecks;
import unnamed.MinuteTimer;
import unnamed.OperationErrorCode;
import unnamed.OperationException;
import unnamed.ProbeCallback;
import unnamed.ProbeRequest;
import unnamed.ProbeResult;
import unnamed.ReferenceReceiver;
import unnamed.ReserveRequest;
import unnamed.ScanJob;
import unnamed.ScanSession;
import unnamed.ScanStageCallback;
import unnamed.ScanStageResult;
import unnamed.ScopeKey;
import unnamed.ScopeSnapshot;
import unnamed.StagePayload;
import unnamed.StageRequest;

/**
 * At most one LanScopeEntry is live at a time, and a new one replaces the old only once the old
 * reservation is released. Every command and callback re-checks that the entry it captured is
 * still the held one before it acts or answers.
 */
@TauriPlugin
public final class LanPlugin extends Plugin {
    public static final boolean hardwareValidated = false;

    public static final boolean supported = false;

    public static final LanCompanion Companion = new LanCompanion();

    /**
     * When false, every command rejects with LAN_UNSUPPORTED before it reads any other state. The
     * one-argument constructor always passes false.
     */
    private final boolean candidate;

    /**
     * Invoked by reserveLanScope with the activity and the requested ceilings. Its result is cast
     * to CheckResult, so it must return one.
     */
    private final CoroutineFunction reserve;

    /**
     * A weak reference, so a null referent makes commands fail with LAN_UNAVAILABLE. onDestroy
     * also clears it explicitly.
     */
    private final WeakReference<Activity> host;

    /**
     * Only onDestroy sets this, and nothing resets it, so a destroyed plugin refuses every later
     * command and native attach.
     */
    private final AtomicBoolean destroyed;

    /**
     * The single live scope. reserveLanScope replaces it by compare-and-set, onDestroy clears it,
     * and commands reach it by key through exact.
     */
    private final AtomicReference<LanScopeEntry> entry;

    // 0 = not bound yet, 1 = bound to the native authority, 2 = revoked
    private final AtomicInteger nativeBinding;

    /**
     * Keeps the activity both in the Plugin base and as a weak reference. The plugin starts with
     * no scope, not destroyed, and in binding state 0.
     */
    public LanPlugin(Activity activity, boolean candidate, CoroutineFunction reserve) {
        super(activity);
        this.candidate = candidate;
        this.reserve = reserve;
        this.host = new WeakReference<>(activity);
        this.destroyed = new AtomicBoolean(false);
        this.entry = new AtomicReference<>(null);
        this.nativeBinding = new AtomicInteger(0);
    }

    /**
     * Passes candidate=false, so this plugin rejects every command. The reserve function is a
     * reference to LanScopeFactory's candidate method, whose descriptor takes an Activity and
     * LanCeilings and returns a LanScope.
     */
    public LanPlugin(Activity activity) {
        this(activity, false,
                new CandidateReference(2, ReferenceReceiver.DEFAULT, LanScopeFactory.class, "candidate",
                        "candidate(Landroid/app/Activity;Lcom/dalmevex/teacherpal/lan/LanCeilings;)Lcom/dalmevex/teacherpal/lan/LanScope;"));
    }

    /**
     * Static bridge to the private onProbeResult that takes the plugin explicitly. It lets code
     * holding the captured scope, handle and responder deliver a probe result from outside the
     * class.
     */
    public static Completion deliverProbeResult(LanPlugin plugin, LanScopeEntry scope, CandidateHandle handle,
            InvokeResponder responder, ProbeResult result) {
        return onProbeResult(plugin, scope, handle, responder, result);
    }

    /**
     * Static bridge to the private onScanStageResult. It lets a stage result reach the handler
     * with the plugin, scope, session and kind that were captured when the stage started.
     */
    public static Completion deliverScanStageResult(LanPlugin plugin, LanScopeEntry scope, ScanSession session,
            HeaderKind kind, InvokeResponder responder, ScanStageResult result) throws LanFailure {
        return onScanStageResult(plugin, scope, session, kind, responder, result);
    }

    /**
     * State 0 (not yet bound) counts as current, so commands work before any native attach. State
     * 1 is current only while LanNativeAuthority still owns this plugin. State 2, or any other
     * value, is never current.
     */
    private final boolean bindingCurrent() {
        int binding = nativeBinding.get();
        if (binding != 0) {
            if (binding != 1) {
                return false;
            }
            return LanNativeAuthority.INSTANCE.owns(this);
        }
        return true;
    }

    /**
     * Passes only if all of these hold: the scope is still the held entry, the plugin is not
     * destroyed, the binding is current, the activity is alive, and the reservation is bound to
     * that same activity. Any miss is LAN_INVALID_OPERATION. Callers repeat it after each step
     * that runs other code, so a scope replaced in between is caught.
     */
    private final void check(LanScopeEntry scope) throws LanFailure {
        if (entry.get() == scope && !destroyed.get() && bindingCurrent()) {
            Activity activity = host.get();
            if (activity != null && scope.result.isBoundTo(activity)) {
                return;
            }
        }
        throw new LanFailure("LAN_INVALID_OPERATION");
    }

    /**
     * On top of check, the session must still be the scope's active scan, and the scope's
     * candidate must still be the exact handle the session was opened for. Comparison is by
     * identity, so an equal but re-claimed handle fails.
     */
    private final void checkScan(LanScopeEntry scope, ScanSession session) throws LanFailure {
        check(scope);
        if (scope.scan.get() != session || scope.candidate.get() != session.candidate) {
            throw new LanFailure("LAN_INVALID_OPERATION");
        }
    }

    /**
     * Shared wrapper that applies the standard gate and then runs the action with the activity and
     * a responder. Every exception becomes a rejection, so the Invoke is always answered.
     */
    private final void command(Invoke invoke, CoroutineFunction action) {
        InvokeResponder responder = new InvokeResponder(invoke);
        if (!candidate) {
            responder.reject("LAN_UNSUPPORTED");
            return;
        }
        try {
            Activity activity = host.get();
            if (activity == null) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            // Being off the main looper, destroyed or revoked all map to LAN_UNAVAILABLE. A stale
            // or mismatched scope instead gives LAN_INVALID_OPERATION later, so callers can tell
            // the two cases apart.
            if (!LooperChecks.sameLooper(Looper.myLooper(), Looper.getMainLooper()) || destroyed.get() || !bindingCurrent()) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            action.invoke(activity, responder);
        } catch (LanFailure failure) {
            // A LanFailure carries its own wire code, which is passed through unchanged.
            responder.reject(failure.code);
        } catch (OperationException error) {
            String code;
            // Busy, invalid address, invalid operation and already claimed get their own codes;
            // any other code becomes LAN_UNAVAILABLE. Every command below maps them the same way.
            switch (error.code) {
                case BUSY:
                    code = "LAN_BUSY";
                    break;
                case INVALID_ADDRESS:
                    code = "LAN_INVALID_ADDRESS";
                    break;
                case INVALID_OPERATION:
                    code = "LAN_INVALID_OPERATION";
                    break;
                case ALREADY_CLAIMED:
                    code = "LAN_ALREADY_CLAIMED";
                    break;
                default:
                    code = "LAN_UNAVAILABLE";
                    break;
            }
            responder.reject(code);
        } catch (Exception e) {
            responder.reject("LAN_UNAVAILABLE");
        }
    }

    /**
     * Compares the key by equality against the current entry only. A null entry or the key of an
     * already replaced scope gives LAN_INVALID_OPERATION. Release state is not checked here; check
     * and the later steps handle that.
     */
    private final LanScopeEntry exact(ScopeKey key) throws LanFailure {
        LanScopeEntry current = entry.get();
        if (current != null && current.key.equals(key)) {
            return current;
        }
        throw new LanFailure("LAN_INVALID_OPERATION");
    }

    /**
     * The scan id is the id of the session's candidate handle. The scope's current candidate must
     * also be that same handle object, so a session outlives its lookup only while its candidate
     * stays claimed.
     */
    private final ScanSession scan(LanScopeEntry scope, String scanId) throws LanFailure {
        ScanSession session = scope.scan.get();
        if (session != null) {
            CandidateHandle handle = session.candidate;
            if (handle.id.equals(scanId) && scope.candidate.get() == handle) {
                return session;
            }
        }
        throw new LanFailure("LAN_INVALID_OPERATION");
    }

    /**
     * Cancels the job first, so it stops even if the failure cannot be delivered. The Invoke is
     * then resolved, not rejected, with a failure object carrying the stage, the outcome and
     * whether the job was secured. Stage failures therefore reach the client as data, while
     * rejections are left for bad requests.
     */
    private final void failScan(LanScopeEntry scope, ScanSession session, String stage, String outcome,
            InvokeResponder responder) throws LanFailure {
        session.job.cancel();
        ScopeKey key = scope.key;
        String candidateId = session.candidate.id;
        boolean secured = session.job.secured();
        // An outcome of "ok" is refused with LAN_UNAVAILABLE after the job is already cancelled,
        // so a failure object never carries "ok".
        if (outcome.equals("ok")) {
            throw new LanFailure("LAN_UNAVAILABLE");
        }
        JSObject failure = LanWire.failureObject(key, candidateId, stage, outcome, secured, null);
        // The answered flag lives in the InvokeResponder and is shared by every path for this
        // Invoke. Only the first path to flip it answers, so a late callback after an earlier
        // rejection does nothing.
        if (responder.answered.compareAndSet(false, true)) {
            try {
                responder.invoke.resolve(failure);
            } catch (Exception e) {
                try {
                    cancelFailedSession(session);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Shared body of the four stage commands; kind selects the stage and how the arguments are
     * parsed. This method answers only on a synchronous failure. Once startScan accepts, the
     * answer comes later from the ScanStageCallback.
     */
    private final void scanStageCall(Invoke invoke, HeaderKind kind) {
        InvokeResponder responder = new InvokeResponder(invoke);
        if (!candidate) {
            responder.reject("LAN_UNSUPPORTED");
            return;
        }
        try {
            if (host.get() == null) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            if (!LooperChecks.sameLooper(Looper.myLooper(), Looper.getMainLooper()) || destroyed.get() || !bindingCurrent()) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            // The request names the scope key and the scan id, plus the sequence, job id and token
            // that are passed on to startScan.
            StageRequest request = LanWire.stageRequest(invoke.getRawArgs(), kind);
            LanScopeEntry scope = exact(request.key);
            ScanSession session = scan(scope, request.scanId);
            // Runs after both lookups so the full scope and candidate identity chain is verified
            // before any work starts.
            checkScan(scope, session);
            try {
                scope.result.startScan(session.job, kind, request.sequence, request.jobId, request.token,
                        new ScanStageCallback(this, scope, session, kind, responder));
            } catch (OperationException error) {
                OperationErrorCode code = error.code;
                // These three codes are rethrown so they become plain rejections and leave the
                // session running. Any other OperationException ends the session through failScan,
                // as "retired" for RETIRED and "unavailable" otherwise.
                if (code == OperationErrorCode.ALREADY_CLAIMED || code == OperationErrorCode.INVALID_ADDRESS
                        || code == OperationErrorCode.BUSY) {
                    throw error;
                }
                failScan(scope, session, LanWire.stageName(kind),
                        error.code == OperationErrorCode.RETIRED ? "retired" : "unavailable", responder);
            } catch (Exception e) {
                failScan(scope, session, LanWire.stageName(kind), "unavailable", responder);
            }
        } catch (LanFailure failure) {
            // Reached by parse, lookup and validation failures before startScan. Also reached by a
            // LanFailure that failScan itself throws.
            responder.reject(failure.code);
        } catch (OperationException error) {
            String code;
            switch (error.code) {
                case BUSY:
                    code = "LAN_BUSY";
                    break;
                case INVALID_ADDRESS:
                    code = "LAN_INVALID_ADDRESS";
                    break;
                case INVALID_OPERATION:
                    code = "LAN_INVALID_OPERATION";
                    break;
                case ALREADY_CLAIMED:
                    code = "LAN_ALREADY_CLAIMED";
                    break;
                default:
                    code = "LAN_UNAVAILABLE";
                    break;
            }
            responder.reject(code);
        } catch (Exception e) {
            responder.reject("LAN_UNAVAILABLE");
        }
    }

    /**
     * Handles a finished probe in three steps: map a failure to a rejection, check the scope and
     * candidate around building the response, then resolve at most once. The payload array is
     * zeroed on every path, including early returns.
     */
    private static final Completion onProbeResult(LanPlugin plugin, LanScopeEntry scope, CandidateHandle handle,
            InvokeResponder responder, ProbeResult result) {
        byte[] payload = result.payload;
        try {
            JSObject response;
            try {
                InvalidResponseCode failure = result.failure;
                // A null payload without a failure code also counts as a failure, mapped to
                // LAN_UNAVAILABLE.
                if (failure != null || payload == null) {
                    String code;
                    if (failure == null) {
                        code = "LAN_UNAVAILABLE";
                    } else {
                        switch (failure) {
                            // RETIRED becomes LAN_INVALID_OPERATION, the same code as a stale
                            // scope. HTTP_REJECTED and INVALID_RESPONSE get their own codes, and
                            // any other code is LAN_UNAVAILABLE.
                            case RETIRED:
                                code = "LAN_INVALID_OPERATION";
                                break;
                            case HTTP_REJECTED:
                                code = "LAN_HTTP_REJECTED";
                                break;
                            case INVALID_RESPONSE:
                                code = "LAN_INVALID_CAPABILITIES";
                                break;
                            default:
                                code = "LAN_UNAVAILABLE";
                                break;
                        }
                    }
                    throw new LanFailure(code);
                }
                // The scope is re-checked before probeResponse and again after it and after
                // validate. Those calls run other code, and the scope or candidate could change
                // meanwhile. The last check ensures nothing is resolved for a scope that went
                // stale during validation.
                plugin.check(scope);
                if (scope.candidate.get() != handle) {
                    throw new LanFailure("LAN_INVALID_OPERATION");
                }
                response = LanWire.probeResponse(scope.key, handle.id, payload);
                plugin.check(scope);
                if (scope.candidate.get() != handle || !handle.validator.validate(handle)) {
                    throw new LanFailure("LAN_INVALID_OPERATION");
                }
                plugin.check(scope);
            } catch (LanFailure error) {
                // Any failure on this path releases the whole scope reservation before rejecting,
                // not just the candidate. The client then has to reserve again.
                scope.result.release();
                responder.reject(error.code);
                return Completion.INSTANCE;
            } catch (Exception e) {
                scope.result.release();
                responder.reject("LAN_UNAVAILABLE");
                return Completion.INSTANCE;
            }
            // Resolves only if no other path has answered. If resolving throws, releaseProbeEntry
            // releases the reservation, so a scope is not left held for a caller that never saw
            // the result.
            if (responder.answered.compareAndSet(false, true)) {
                try {
                    responder.invoke.resolve(response);
                } catch (Exception e) {
                    try {
                        releaseProbeEntry(scope);
                    } catch (Exception ignored) {
                    }
                }
            }
        } finally {
            // the probe payload is sensitive; wipe it on every path
            if (payload != null) {
                Arrays.fill(payload, 0, payload.length, (byte) 0);
            }
        }
        return Completion.INSTANCE;
    }

    /**
     * Handles a finished stage. On success it checks the session, builds the response, requires
     * the timer to be ready, checks again and then resolves. Every failure goes through failScan,
     * which cancels the job and resolves with a failure object. The payload bytes are zeroed on
     * every path.
     */
    private static final Completion onScanStageResult(LanPlugin plugin, LanScopeEntry scope, ScanSession session,
            HeaderKind kind, InvokeResponder responder, ScanStageResult result) throws LanFailure {
        MinuteTimer timer = result.timer;
        InvalidResponseCode failure = result.failure;
        StagePayload payload = result.payload;
        // Only the payload's byte array is kept for wiping.
        byte[] bytes = payload != null ? payload.bytes : null;
        try {
            if (failure == null && payload != null) {
                JSObject response;
                try {
                    plugin.checkScan(scope, session);
                    ScopeKey key = scope.key;
                    String candidateId = session.candidate.id;
                    // The secured flag is read once for the response body and again just before
                    // resolving, as jobMayHaveStarted. The later field therefore reflects any
                    // change made while the response was being built.
                    boolean secured = timer.job.secured();
                    response = LanWire.stageResponse(key, candidateId, kind, payload, secured);
                    // A timer that is not ready fails the stage as "retired" through the
                    // LanFailure branch below.
                    if (!timer.ready()) {
                        throw new LanFailure("LAN_INVALID_OPERATION");
                    }
                    plugin.checkScan(scope, session);
                    response.put("jobMayHaveStarted", timer.job.secured());
                } catch (LanFailure error) {
                    // Only a LanFailure with code LAN_INVALID_RESPONSE maps to "invalidResponse".
                    // Every other LanFailure, including failed checks and an unready timer, maps
                    // to "retired".
                    plugin.failScan(scope, session, LanWire.stageName(kind),
                            error.code.equals("LAN_INVALID_RESPONSE") ? "invalidResponse" : "retired", responder);
                    return Completion.INSTANCE;
                } catch (Exception e) {
                    plugin.failScan(scope, session, LanWire.stageName(kind), "unavailable", responder);
                    return Completion.INSTANCE;
                }
                // Resolves at most once. If delivery throws, cancelStageSession cancels the job,
                // so the stage does not keep running unseen.
                if (responder.answered.compareAndSet(false, true)) {
                    try {
                        responder.invoke.resolve(response);
                    } catch (Exception e) {
                        try {
                            cancelStageSession(session);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                try {
                    String stage = LanWire.stageName(kind);
                    String outcome;
                    // Mapping for a failed stage: RETIRED gives "retired", HTTP_REJECTED
                    // "httpRejected", INVALID_RESPONSE "invalidResponse". Other codes, or a
                    // missing payload without a code, give "unavailable".
                    if (failure == null) {
                        outcome = "unavailable";
                    } else {
                        switch (failure) {
                            case RETIRED:
                                outcome = "retired";
                                break;
                            case HTTP_REJECTED:
                                outcome = "httpRejected";
                                break;
                            case INVALID_RESPONSE:
                                outcome = "invalidResponse";
                                break;
                            default:
                                outcome = "unavailable";
                                break;
                        }
                    }
                    plugin.failScan(scope, session, stage, outcome, responder);
                } catch (LanFailure error) {
                    plugin.failScan(scope, session, LanWire.stageName(kind),
                            error.code.equals("LAN_INVALID_RESPONSE") ? "invalidResponse" : "retired", responder);
                } catch (Exception e) {
                    plugin.failScan(scope, session, LanWire.stageName(kind), "unavailable", responder);
                }
            }
        } finally {
            // the stage payload is sensitive; wipe it on every path
            if (bytes != null) {
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            }
        }
        return Completion.INSTANCE;
    }

    /**
     * Used only when resolving beginLanScan fails. It cancels the job that was just started.
     */
    private static final Completion beginLanScanCancelJob(ScanJob job) {
        job.cancel();
        return Completion.INSTANCE;
    }

    /**
     * Used only when resolving cancelLanScan fails, so the job is cancelled even if the reply is
     * lost.
     */
    private static final Completion cancelLanScanSession(ScanSession session) {
        session.job.cancel();
        return Completion.INSTANCE;
    }

    /**
     * Used by failScan when delivering the failure object throws.
     */
    private static final Completion cancelFailedSession(ScanSession session) {
        session.job.cancel();
        return Completion.INSTANCE;
    }

    /**
     * Used by onScanStageResult when delivering a stage response throws.
     */
    private static final Completion cancelStageSession(ScanSession session) {
        session.job.cancel();
        return Completion.INSTANCE;
    }

    /**
     * Used when resolving manualLanCandidate fails; it releases the whole scope's reservation, not
     * only the claimed candidate.
     */
    private static final Completion releaseManualEntry(LanScopeEntry scope) {
        scope.result.release();
        return Completion.INSTANCE;
    }

    /**
     * Used when resolving reserveLanScope fails. It releases the new reservation directly, because
     * the entry may already have been replaced.
     */
    private static final Completion releaseReservation(CheckResult reservation) {
        reservation.release();
        return Completion.INSTANCE;
    }

    /**
     * Used when resolving a probe response throws.
     */
    private static final Completion releaseProbeEntry(LanScopeEntry scope) {
        scope.result.release();
        return Completion.INSTANCE;
    }

    /**
     * Used when resolving statusLanScope throws, so a status the client never received still ends
     * the reservation.
     */
    private static final Completion releaseStatusEntry(LanScopeEntry scope) {
        scope.result.release();
        return Completion.INSTANCE;
    }

    /**
     * Opens a scan session for the claimed candidate. The request's candidate id must match, and
     * no session may exist yet. The job is begun with the request's window and limit, the session
     * is registered by compare-and-set, and the job's gate is committed. Any failure after the job
     * exists cancels it.
     */
    @Command
    public final void beginLanScan(Invoke invoke) {
        // A local flag, because this command answers the Invoke itself rather than through an
        // InvokeResponder. It guarantees exactly one reject or resolve across all the catch paths
        // below.
        AtomicBoolean answered = new AtomicBoolean(false);
        if (!candidate) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNSUPPORTED", "LAN_UNSUPPORTED");
                } catch (Exception e) {
                }
            }
            return;
        }
        ScanJob job;
        JSObject response;
        try {
            if (host.get() == null) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            if (!LooperChecks.sameLooper(Looper.myLooper(), Looper.getMainLooper()) || destroyed.get() || !bindingCurrent()) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            BeginScanRequest request = LanWire.beginScanRequest(invoke.getRawArgs());
            LanScopeEntry scope = exact(request.key);
            AtomicReference<CandidateHandle> candidates = scope.candidate;
            AtomicReference<ScanSession> scans = scope.scan;
            CandidateHandle handle = candidates.get();
            if (handle == null || !handle.id.equals(request.candidateId)) {
                throw new LanFailure("LAN_INVALID_OPERATION");
            }
            // Any existing session blocks a new scan with LAN_ALREADY_CLAIMED. Nothing in this
            // class sets scope.scan back to null, so each scope allows one session.
            if (scans.get() != null) {
                throw new LanFailure("LAN_ALREADY_CLAIMED");
            }
            // Checked before begin, so no job is started on a stale or released scope.
            check(scope);
            job = scope.result.begin(handle, request.window, request.limit);
            ScanSession session = new ScanSession(handle, job);
            try {
                // Once begin returns, the job exists, so the catch below cancels it on every
                // failure before rethrowing.
                check(scope);
                if (scope.candidate.get() != handle) {
                    throw new LanFailure("LAN_INVALID_OPERATION");
                }
                // If another session was stored first, the loop fails with LAN_INVALID_OPERATION,
                // a different code from the earlier LAN_ALREADY_CLAIMED check. It retries only
                // while the slot still reads empty.
                while (!scans.compareAndSet(null, session)) {
                    if (scans.get() != null) {
                        throw new LanFailure("LAN_INVALID_OPERATION");
                    }
                }
                response = LanWire.beginResponse(scope.key, handle.id, job);
                // The gate commit runs after the session is registered and the response built. A
                // refused commit is LAN_INVALID_OPERATION and the job is cancelled.
                if (!job.gate.commit(job)) {
                    throw new LanFailure("LAN_INVALID_OPERATION");
                }
                checkScan(scope, session);
            } catch (Exception e) {
                job.cancel();
                throw e;
            }
        } catch (LanFailure failure) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(failure.code, failure.code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (OperationException error) {
            String code;
            switch (error.code) {
                case BUSY:
                    code = "LAN_BUSY";
                    break;
                case INVALID_ADDRESS:
                    code = "LAN_INVALID_ADDRESS";
                    break;
                case INVALID_OPERATION:
                    code = "LAN_INVALID_OPERATION";
                    break;
                case ALREADY_CLAIMED:
                    code = "LAN_ALREADY_CLAIMED";
                    break;
                default:
                    code = "LAN_UNAVAILABLE";
                    break;
            }
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(code, code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (Exception e) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNAVAILABLE", "LAN_UNAVAILABLE");
                } catch (Exception e1) {
                }
            }
            return;
        }
        // Another path has already answered, so the built response is dropped.
        if (!answered.compareAndSet(false, true)) {
            return;
        }
        try {
            // If delivery fails, the job is cancelled, so no scan continues that the caller never
            // learned about.
            invoke.resolve(response);
        } catch (Exception e) {
            try {
                beginLanScanCancelJob(job);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels the session's job and reports two things: whether the scope's reservation was still
     * unreleased, and whether the job was secured. The session itself stays registered on the
     * scope.
     */
    @Command
    public final void cancelLanScan(Invoke invoke) {
        AtomicBoolean answered = new AtomicBoolean(false);
        if (!candidate) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNSUPPORTED", "LAN_UNSUPPORTED");
                } catch (Exception e) {
                }
            }
            return;
        }
        ScanSession session;
        JSObject response;
        try {
            if (host.get() == null) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            if (!LooperChecks.sameLooper(Looper.myLooper(), Looper.getMainLooper()) || destroyed.get() || !bindingCurrent()) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            CancelScanRequest request = LanWire.cancelScanRequest(invoke.getRawArgs());
            LanScopeEntry scope = exact(request.key);
            session = scan(scope, request.scanId);
            checkScan(scope, session);
            // Read before cancel. wasActive describes the scope's reservation at request time, not
            // the job.
            boolean wasActive = !scope.result.released.get();
            session.job.cancel();
            // secured is read after cancel, so it reports the job's state once cancellation has
            // been requested.
            response = LanWire.cancelScanResponse(scope.key, session.candidate.id, wasActive, session.job.secured());
        } catch (LanFailure failure) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(failure.code, failure.code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (OperationException error) {
            String code;
            switch (error.code) {
                case BUSY:
                    code = "LAN_BUSY";
                    break;
                case INVALID_ADDRESS:
                    code = "LAN_INVALID_ADDRESS";
                    break;
                case INVALID_OPERATION:
                    code = "LAN_INVALID_OPERATION";
                    break;
                case ALREADY_CLAIMED:
                    code = "LAN_ALREADY_CLAIMED";
                    break;
                default:
                    code = "LAN_UNAVAILABLE";
                    break;
            }
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(code, code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (Exception e) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNAVAILABLE", "LAN_UNAVAILABLE");
                } catch (Exception e1) {
                }
            }
            return;
        }
        if (!answered.compareAndSet(false, true)) {
            return;
        }
        try {
            invoke.resolve(response);
        } catch (Exception e) {
            try {
                cancelLanScanSession(session);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Releases the held reservation when the key matches. A missing entry or a different key still
     * resolves successfully with wasActive false, so repeating a cancel is harmless. The entry is
     * not removed, and exact is not used.
     */
    @Command
    public final void cancelLanScope(Invoke invoke) {
        AtomicBoolean answered = new AtomicBoolean(false);
        if (!candidate) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNSUPPORTED", "LAN_UNSUPPORTED");
                } catch (Exception e) {
                }
            }
            return;
        }
        JSObject response;
        try {
            if (host.get() == null) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            if (!LooperChecks.sameLooper(Looper.myLooper(), Looper.getMainLooper()) || destroyed.get() || !bindingCurrent()) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            String rawArgs = invoke.getRawArgs();
            ScopeKey key = LanWire.scopeKey(
                    LanWire.parseArgs(rawArgs, Lists.listOf(new String[]{"version", "key"})).get("key"));
            LanScopeEntry current = entry.get();
            if (current == null || !current.key.equals(key)) {
                current = null;
            }
            // wasActive is true only for a matching entry whose reservation had not been released
            // yet. For example, a second cancel on the same key reports false.
            boolean wasActive = current != null && !current.result.released.get();
            if (current != null) {
                current.result.release();
            }
            response = LanWire.cancelResponse(key, wasActive);
        } catch (LanFailure failure) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(failure.code, failure.code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (OperationException error) {
            String code;
            switch (error.code) {
                case BUSY:
                    code = "LAN_BUSY";
                    break;
                case INVALID_ADDRESS:
                    code = "LAN_INVALID_ADDRESS";
                    break;
                case INVALID_OPERATION:
                    code = "LAN_INVALID_OPERATION";
                    break;
                case ALREADY_CLAIMED:
                    code = "LAN_ALREADY_CLAIMED";
                    break;
                default:
                    code = "LAN_UNAVAILABLE";
                    break;
            }
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(code, code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (Exception e) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNAVAILABLE", "LAN_UNAVAILABLE");
                } catch (Exception e1) {
                }
            }
            return;
        }
        if (!answered.compareAndSet(false, true)) {
            return;
        }
        // No cleanup is needed on a failed resolve, because the reservation was already released
        // above.
        try {
            invoke.resolve(response);
        } catch (Exception e) {
        }
    }

    @Command
    public final void createLanScanJob(Invoke invoke) {
        // POST stage: the stage request is parsed and started with HeaderKind.POST.
        scanStageCall(invoke, HeaderKind.POST);
    }

    @Override
    public void load(WebView webView) {
        // When attach is not possible, the binding is revoked to state 2 and the authority's
        // record is cleared, even if revoking throws. Once revoked, nativeAttachable stays false
        // on every later load.
        if (!nativeAttachable()) {
            try {
                nativeRevoke();
            } finally {
                LanNativeAuthority.INSTANCE.clear(this);
            }
            return;
        }
        // Attaching installs this plugin with LanNativeAuthority; bindingCurrent then depends on
        // whether the authority owns it.
        LanNativeAuthority.INSTANCE.install(this);
    }

    /**
     * Claims a candidate through the reservation and stores the handle in scope.candidate only if
     * the slot is empty, so a second claim fails with LAN_ALREADY_CLAIMED. If delivery fails, the
     * whole scope reservation is released.
     */
    @Command
    public final void manualLanCandidate(Invoke invoke) {
        AtomicBoolean answered = new AtomicBoolean(false);
        if (!candidate) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNSUPPORTED", "LAN_UNSUPPORTED");
                } catch (Exception e) {
                }
            }
            return;
        }
        LanScopeEntry scope;
        JSObject response;
        try {
            if (host.get() == null) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            if (!LooperChecks.sameLooper(Looper.myLooper(), Looper.getMainLooper()) || destroyed.get() || !bindingCurrent()) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            ClaimRequest request = LanWire.claimRequest(invoke.getRawArgs());
            scope = exact(request.key);
            // The descriptor is taken from the handle before the scope is re-checked. The check
            // must follow claim, because claim runs other code that could replace or release the
            // scope.
            CandidateHandle handle = scope.result.claim(request.candidateId, request.options);
            CandidateDescriptor descriptor = handle.descriptor();
            check(scope);
            AtomicReference<CandidateHandle> candidates = scope.candidate;
            // The loop exits only by storing the handle or by throwing when the slot is taken.
            // Nothing in this class clears scope.candidate, so one handle stays claimed per scope.
            while (!candidates.compareAndSet(null, handle)) {
                if (candidates.get() != null) {
                    throw new LanFailure("LAN_ALREADY_CLAIMED");
                }
            }
            response = LanWire.claimResponse(scope.key, descriptor);
        } catch (LanFailure failure) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(failure.code, failure.code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (OperationException error) {
            String code;
            switch (error.code) {
                case BUSY:
                    code = "LAN_BUSY";
                    break;
                case INVALID_ADDRESS:
                    code = "LAN_INVALID_ADDRESS";
                    break;
                case INVALID_OPERATION:
                    code = "LAN_INVALID_OPERATION";
                    break;
                case ALREADY_CLAIMED:
                    code = "LAN_ALREADY_CLAIMED";
                    break;
                default:
                    code = "LAN_UNAVAILABLE";
                    break;
            }
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(code, code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (Exception e) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNAVAILABLE", "LAN_UNAVAILABLE");
                } catch (Exception e1) {
                }
            }
            return;
        }
        if (!answered.compareAndSet(false, true)) {
            return;
        }
        try {
            invoke.resolve(response);
        } catch (Exception e) {
            try {
                releaseManualEntry(scope);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Requires the main looper, a live plugin and activity, and a binding that is not revoked.
     * State 1 still counts as attachable, so a repeated load can re-install an already bound
     * plugin.
     */
    public final boolean nativeAttachable() {
        return LooperChecks.sameLooper(Looper.myLooper(), Looper.getMainLooper()) && !destroyed.get()
                && host.get() != null && nativeBinding.get() != 2;
    }

    public final boolean nativeBound() {
        // True only in state 1 with the plugin alive and its activity present.
        return nativeBinding.get() == 1 && !destroyed.get() && host.get() != null;
    }

    public final boolean nativeMarkBound() {
        // Moves the binding from 0 to 1 only. It returns false when already bound or revoked, so
        // marking succeeds at most once per plugin.
        return nativeAttachable() && nativeBinding.compareAndSet(0, 1);
    }

    // Returns 0 when the scope is not usable, 1 when it is active and 2 when it is active and secure.
    public final int nativeQuery(String owner, String scopeId, long rangeStart, long rangeEnd,
            boolean release) {
        // Owner and scopeId must match the held entry's key, and scopeId and range must also match
        // the reservation. With release=true the answer is 1 only if release() reports true. For
        // example, a query for a different range returns 0 and leaves the reservation untouched.
        int state = 0;
        if (nativeBound()) {
            LanScopeEntry scope = entry.get();
            if (scope != null && scope.key.owner.equals(owner) && scope.key.name.equals(scopeId)) {
                Activity activity = host.get();
                if (activity != null && scope.result.isBoundTo(activity)) {
                    CheckResult result = scope.result;
                    String resultScopeId = result.scopeId;
                    int answer;
                    if (release) {
                        if (scopeId.equals(resultScopeId) && rangeStart == result.rangeStart
                                && rangeEnd == result.rangeEnd) {
                            answer = result.release() ? 1 : 0;
                        } else {
                            answer = 0;
                        }
                    } else if (scopeId.equals(resultScopeId) && rangeStart == result.rangeStart
                            && rangeEnd == result.rangeEnd) {
                        try {
                            int current;
                            // Inside the lock, the sequence is captured before current() runs and
                            // compared afterwards, and released and holder are checked on both
                            // sides. A reservation that changed during current() therefore reads
                            // as unusable.
                            synchronized (result.lock) {
                                long sequence = result.sequence;
                                if (!result.released.get() && result.holder.get() != null && result.current() != null
                                        && !result.released.get() && result.sequence == sequence
                                        && result.holder.get() != null) {
                                    current = result.secure ? 2 : 1;
                                } else {
                                    current = 0;
                                }
                            }
                            // An unusable reservation is released here, so it cannot pass a later
                            // query either.
                            if (current == 0) {
                                result.release();
                            }
                            // released is re-read, so a release by another thread after the lock
                            // was left still turns the answer into 0.
                            answer = result.released.get() ? 0 : current;
                        } catch (Exception e) {
                            result.release();
                            answer = 0;
                        } finally {
                            // unlock() runs on every path through the range-matched query,
                            // including failures.
                            result.unlock();
                        }
                    } else {
                        answer = 0;
                    }
                    // The answer counts only if binding, entry and activity are unchanged since
                    // the query began; otherwise 0 is returned. Any release already made stays in
                    // effect.
                    if (nativeBound() && entry.get() == scope && host.get() == activity) {
                        state = answer;
                    }
                }
            }
        }
        return state;
    }

    public final void nativeRevoke() {
        // In this class, state 2 is only ever set and never compared away, so revocation cannot be
        // undone. The entry is kept but its reservation is released.
        nativeBinding.set(2);
        LanScopeEntry current = entry.get();
        if (current != null) {
            current.result.release();
        }
    }

    @Override
    public void onDestroy(ActivityHost owner) {
        // Ignored for any owner other than this plugin's activity. Destroyed and revoked are set
        // first, so concurrent checks fail before the entry is detached. The reservation is
        // released last, after the authority and the host reference are cleared.
        if (host.get() == owner) {
            destroyed.set(true);
            nativeBinding.set(2);
            LanScopeEntry previous = entry.getAndSet(null);
            LanNativeAuthority.INSTANCE.clear(this);
            host.clear();
            if (previous != null) {
                previous.result.release();
            }
        }
    }

    @Override
    public void onPause(ActivityHost owner) {
        // Pausing releases the reservation but keeps the entry. After resume, the client must
        // reserve again; reserveLanScope accepts replacing a released entry.
        if (host.get() == owner) {
            LanScopeEntry current = entry.get();
            if (current != null) {
                current.result.release();
            }
        }
    }

    @Command
    public final void prepareLanScan(Invoke invoke) {
        // PREPARE stage: the stage request is parsed and started with HeaderKind.PREPARE.
        scanStageCall(invoke, HeaderKind.PREPARE);
    }

    /**
     * Starts a probe of the claimed candidate with the request's timeout. The Invoke is answered
     * later by ProbeCallback unless the request fails synchronously here.
     */
    @Command
    public final void probeLanCapabilities(Invoke invoke) {
        InvokeResponder responder = new InvokeResponder(invoke);
        if (!candidate) {
            responder.reject("LAN_UNSUPPORTED");
            return;
        }
        try {
            if (host.get() == null) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            if (!LooperChecks.sameLooper(Looper.myLooper(), Looper.getMainLooper()) || destroyed.get() || !bindingCurrent()) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            ProbeRequest request = LanWire.probeRequest(invoke.getRawArgs());
            LanScopeEntry scope = exact(request.key);
            CandidateHandle handle = scope.candidate.get();
            if (handle == null || !handle.id.equals(request.candidateId)) {
                throw new LanFailure("LAN_INVALID_OPERATION");
            }
            // Checked after the handle lookup so the scope's activity binding is verified before
            // probe starts any work.
            check(scope);
            scope.result.probe(handle, request.timeout, new ProbeCallback(this, scope, handle, responder));
        } catch (LanFailure failure) {
            responder.reject(failure.code);
        } catch (OperationException error) {
            String code;
            switch (error.code) {
                case BUSY:
                    code = "LAN_BUSY";
                    break;
                case INVALID_ADDRESS:
                    code = "LAN_INVALID_ADDRESS";
                    break;
                case INVALID_OPERATION:
                    code = "LAN_INVALID_OPERATION";
                    break;
                case ALREADY_CLAIMED:
                    code = "LAN_ALREADY_CLAIMED";
                    break;
                default:
                    code = "LAN_UNAVAILABLE";
                    break;
            }
            responder.reject(code);
        } catch (Exception e) {
            responder.reject("LAN_UNAVAILABLE");
        }
    }

    @Command
    public final void readLanScanDocument(Invoke invoke) {
        // DOCUMENT stage: the stage request is parsed and started with HeaderKind.DOCUMENT.
        scanStageCall(invoke, HeaderKind.DOCUMENT);
    }

    /**
     * Reserves a new scope and installs it as the held entry. The step is refused while the
     * current reservation is unreleased, and it fails if anything changed during reserve. A
     * retired snapshot is refused, and every failure after reserve releases the new reservation.
     */
    @Command
    public final void reserveLanScope(Invoke invoke) {
        AtomicBoolean answered = new AtomicBoolean(false);
        if (!candidate) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNSUPPORTED", "LAN_UNSUPPORTED");
                } catch (Exception e) {
                }
            }
            return;
        }
        CheckResult result;
        JSObject response;
        try {
            Activity activity = host.get();
            if (activity == null) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            if (!LooperChecks.sameLooper(Looper.myLooper(), Looper.getMainLooper()) || destroyed.get() || !bindingCurrent()) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            ReserveRequest request = LanWire.reserveRequest(invoke.getRawArgs());
            LanScopeEntry current = this.entry.get();
            // A released entry may be replaced; an unreleased one gives LAN_BUSY. For example,
            // after onPause releases scope A, a new reserve installs B in place of A.
            if (current != null && !current.result.released.get()) {
                throw new LanFailure("LAN_BUSY");
            }
            result = (CheckResult) reserve.invoke(activity, request.ceilings);
            try {
                // reserve may run arbitrary code, so destruction, binding, host, activity binding
                // and the held entry are all re-checked. Another reserve that finished in the
                // meantime makes this one fail.
                if (destroyed.get() || !bindingCurrent() || host.get() != activity || !result.isBoundTo(activity)
                        || this.entry.get() != current) {
                    throw new LanFailure("LAN_INVALID_OPERATION");
                }
                // The key pairs the caller's owner with the scopeId chosen by the reservation.
                // Clients must use the returned key in later calls.
                LanScopeEntry replacement = new LanScopeEntry(new ScopeKey(request.owner, result.scopeId), result);
                // Compare-and-set from the exact entry seen before reserve. The loop throws as
                // soon as the held entry differs.
                while (!this.entry.compareAndSet(current, replacement)) {
                    if (this.entry.get() != current) {
                        throw new LanFailure("LAN_INVALID_OPERATION");
                    }
                }
                ScopeSnapshot snapshot = result.snapshot();
                check(replacement);
                // A reservation that is already retired is rejected. It stays installed as the
                // entry, but the catch below releases it, so a later reserve can replace it.
                if (snapshot.state.equals("retired")) {
                    throw new LanFailure("LAN_INVALID_OPERATION");
                }
                response = LanWire.statusResponse(replacement.key, snapshot);
            } catch (Exception e) {
                // Any failure here releases the new reservation before the error is mapped to a
                // rejection.
                result.release();
                throw e;
            }
        } catch (LanFailure failure) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(failure.code, failure.code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (OperationException error) {
            String code;
            switch (error.code) {
                case BUSY:
                    code = "LAN_BUSY";
                    break;
                case INVALID_ADDRESS:
                    code = "LAN_INVALID_ADDRESS";
                    break;
                case INVALID_OPERATION:
                    code = "LAN_INVALID_OPERATION";
                    break;
                case ALREADY_CLAIMED:
                    code = "LAN_ALREADY_CLAIMED";
                    break;
                default:
                    code = "LAN_UNAVAILABLE";
                    break;
            }
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(code, code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (Exception e) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNAVAILABLE", "LAN_UNAVAILABLE");
                } catch (Exception e1) {
                }
            }
            return;
        }
        if (!answered.compareAndSet(false, true)) {
            return;
        }
        try {
            invoke.resolve(response);
        } catch (Exception e) {
            try {
                // If the response cannot be delivered, the new reservation is released, so the
                // scope is not held for a caller that never saw its key.
                releaseReservation(result);
            } catch (Exception ignored) {
            }
        }
    }

    @Command
    public final void revalidateLanScan(Invoke invoke) {
        // REVALIDATE stage: the stage request is parsed and started with HeaderKind.REVALIDATE.
        scanStageCall(invoke, HeaderKind.REVALIDATE);
    }

    /**
     * Returns a snapshot of the held scope's reservation under the caller's key. An unknown or
     * outdated key gives LAN_INVALID_OPERATION.
     */
    @Command
    public final void statusLanScope(Invoke invoke) {
        AtomicBoolean answered = new AtomicBoolean(false);
        if (!candidate) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNSUPPORTED", "LAN_UNSUPPORTED");
                } catch (Exception e) {
                }
            }
            return;
        }
        LanScopeEntry scope;
        JSObject response;
        try {
            if (host.get() == null) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            if (!LooperChecks.sameLooper(Looper.myLooper(), Looper.getMainLooper()) || destroyed.get() || !bindingCurrent()) {
                throw new LanFailure("LAN_UNAVAILABLE");
            }
            String rawArgs = invoke.getRawArgs();
            scope = exact(LanWire.scopeKey(
                    LanWire.parseArgs(rawArgs, Lists.listOf(new String[]{"version", "key"})).get("key")));
            // The snapshot is taken before the check because snapshot runs other code. A scope
            // that goes stale while it runs is then caught instead of reported.
            ScopeSnapshot snapshot = scope.result.snapshot();
            check(scope);
            response = LanWire.statusResponse(scope.key, snapshot);
        } catch (LanFailure failure) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(failure.code, failure.code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (OperationException error) {
            String code;
            switch (error.code) {
                case BUSY:
                    code = "LAN_BUSY";
                    break;
                case INVALID_ADDRESS:
                    code = "LAN_INVALID_ADDRESS";
                    break;
                case INVALID_OPERATION:
                    code = "LAN_INVALID_OPERATION";
                    break;
                case ALREADY_CLAIMED:
                    code = "LAN_ALREADY_CLAIMED";
                    break;
                default:
                    code = "LAN_UNAVAILABLE";
                    break;
            }
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject(code, code);
                } catch (Exception e) {
                }
            }
            return;
        } catch (Exception e) {
            if (answered.compareAndSet(false, true)) {
                try {
                    invoke.reject("LAN_UNAVAILABLE", "LAN_UNAVAILABLE");
                } catch (Exception e1) {
                }
            }
            return;
        }
        if (!answered.compareAndSet(false, true)) {
            return;
        }
        try {
            invoke.resolve(response);
        } catch (Exception e) {
            try {
                // A failed delivery releases the scope's reservation.
                releaseStatusEntry(scope);
            } catch (Exception ignored) {
            }
        }
    }
}
