/*
 * The reservation behind a LAN scope. It lives for its range of the elapsed-realtime clock unless
 * released first, accepts one claimed scanner, and talks to that scanner over HTTP (HTTPS for a
 * secure scope) on worker threads, handing each answer to the callback on the worker.
 */
package unnamed;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Xml;

import com.dalmevex.teacherpal.lan.LanCeilings;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reservation's state is split by guard: released, holder and jobs change together under lock,
 * while claimed and stageTimeout are read and written without it.
 */
public final class CheckResult {
    /**
     * The connect and read timeout, in milliseconds, for stages until a probe lowers it, and the
     * most a probe can set it to.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30_000;
    // host:port, the host a literal IPv4 address or a bracketed literal IPv6 address.
    private static final String OCTET = "(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern ADDRESS = Pattern.compile("(" + OCTET + "(?:\\." + OCTET + "){3}"
            + "|\\[[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*]):(\\d{1,5})");
    /**
     * The eSCL settings body that createJob posts, asking for JPEG at 300 dpi in both directions;
     * it is encoded once and written unchanged for every job.
     */
    private static final byte[] SCAN_SETTINGS = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<scan:ScanSettings xmlns:scan=\"http://schemas.hp.com/imaging/escl/2011/05/03\""
            + " xmlns:pwg=\"http://www.pwg.org/schemas/2010/12/sm\">"
            + "<pwg:Version>2.0</pwg:Version>"
            + "<pwg:DocumentFormat>image/jpeg</pwg:DocumentFormat>"
            + "<scan:XResolution>300</scan:XResolution>"
            + "<scan:YResolution>300</scan:YResolution>"
            + "</scan:ScanSettings>").getBytes(StandardCharsets.UTF_8);
    /**
     * A cached pool gives each probe or stage a thread, reusing idle ones; daemon threads keep
     * pending device work from holding the JVM open.
     */
    private static final ExecutorService DEVICE = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "lan-device");
        thread.setDaemon(true);
        return thread;
    });

    public final String scopeId;
    /**
     * Milliseconds on SystemClock.elapsedRealtime; current() uses the half-open range from
     * rangeStart up to rangeEnd, while state() checks only rangeEnd.
     */
    public final long rangeStart;
    public final long rangeEnd;
    public final boolean secure;
    /**
     * Held by release and by begin's insertion, so no job can be added after release has run its
     * cancel loop.
     */
    public final Object lock = new Object();
    // Bumped under lock by release.
    public volatile long sequence;
    /**
     * Flips once; only the first compareAndSet in release succeeds.
     */
    public final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Holds the activity strongly until release clears it, while boundTo keeps a weak reference
     * that outlives release.
     */
    public final AtomicReference<Activity> holder;
    private final WeakReference<Activity> boundTo;
    /**
     * The largest window, in minutes, that begin accepts for a job.
     */
    private final int minutes;
    /**
     * The largest body kept from a device answer; exchange reads at most one byte past it.
     */
    private final int byteCeiling;
    /**
     * Set once by claim and never reset, so a scope has at most one candidate for its whole life.
     */
    private final AtomicReference<CandidateHandle> claimed = new AtomicReference<>();
    // Guarded by lock.
    private final List<ScanJob> jobs = new ArrayList<>();
    // The probe may lower it for the stages that follow.
    private volatile int stageTimeout = DEFAULT_TIMEOUT_MS;

    CheckResult(String scopeId, long rangeStart, long rangeEnd, LanCeilings ceilings, Activity activity) {
        this.scopeId = scopeId;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.secure = ceilings.secure;
        this.minutes = ceilings.minutes;
        this.byteCeiling = ceilings.bytes;
        this.holder = new AtomicReference<>(activity);
        this.boundTo = new WeakReference<>(activity);
    }

    // Stays true after release, so a released scope still answers its status.
    public boolean isBoundTo(Activity activity) {
        // Compares identity, so another instance of the same activity class does not match, and a
        // collected activity gives false.
        return activity != null && boundTo.get() == activity;
    }

    // True only for the call that released it.
    public boolean release() {
        // The flag, the holder, the cancels and the sequence bump happen as one step under lock.
        // Second and later calls return false and change nothing.
        synchronized (lock) {
            if (!released.compareAndSet(false, true)) {
                return false;
            }
            // With the holder gone, current() returns null even inside the range.
            holder.set(null);
            for (ScanJob job : jobs) {
                job.cancel();
            }
            sequence++;
            return true;
        }
    }

    // The holder while the clock is inside the range, null after.
    public Activity current() {
        // Example with range 1000 to 61000: now 999 or now 61000 gives null, and now 1000 to 60999
        // gives the holder, or null once released.
        long now = SystemClock.elapsedRealtime();
        return now >= rangeStart && now < rangeEnd ? holder.get() : null;
    }

    // Ends a native query that read current(); current() holds nothing, so there is nothing to undo.
    public void unlock() {
    }

    public ScopeSnapshot snapshot() {
        return new ScopeSnapshot(state(), rangeStart, rangeEnd, secure);
    }

    /**
     * Released takes precedence over time, so a scope released before rangeEnd stays released
     * afterwards. Before rangeStart it reads active, because only rangeEnd is checked.
     */
    private String state() {
        if (released.get()) {
            return "released";
        }
        return SystemClock.elapsedRealtime() >= rangeEnd ? "retired" : "active";
    }

    /**
     * Released and retired scopes both fail with RETIRED.
     */
    private void requireActive() throws OperationException {
        if (!state().equals("active")) {
            throw new OperationException(OperationErrorCode.RETIRED);
        }
    }

    /**
     * The handle must be the very object claim returned; a handle built with the same values fails
     * with INVALID_OPERATION.
     */
    private void requireClaimed(CandidateHandle handle) throws OperationException {
        requireActive();
        if (claimed.get() != handle) {
            throw new OperationException(OperationErrorCode.INVALID_OPERATION);
        }
    }

    // candidateId is host:port with a literal IP host on this network; options' root is the
    // device's eSCL root path.
    public CandidateHandle claim(String candidateId, Map<String, Object> options) throws OperationException {
        requireActive();
        Matcher matcher = ADDRESS.matcher(candidateId);
        String address = null;
        int port = 0;
        if (matcher.matches()) {
            // Strips the IPv6 brackets, so [fe80::1]:8080 gives address fe80::1 and port 8080.
            address = matcher.group(1).replace("[", "").replace("]", "");
            // With at most five digits parseInt cannot overflow; port 0 and 65536 to 99999 are
            // refused below.
            port = Integer.parseInt(matcher.group(2));
        }
        // A null address means the pattern did not match. The address is checked before the claim,
        // so a bad id in an already claimed scope gives INVALID_ADDRESS and not ALREADY_CLAIMED.
        if (address == null || port < 1 || port > 65535 || !onThisNetwork(address)) {
            throw new OperationException(OperationErrorCode.INVALID_ADDRESS);
        }
        CandidateHandle handle = new CandidateHandle(candidateId, this, address, port, (String) options.get("root"));
        // Only the first successful claim wins; a later call's handle is dropped and that call
        // throws.
        if (!claimed.compareAndSet(null, handle)) {
            throw new OperationException(OperationErrorCode.ALREADY_CLAIMED);
        }
        return handle;
    }

    // The address is a literal, so no name is looked up.
    private static boolean onThisNetwork(String address) {
        try {
            InetAddress inet = InetAddress.getByName(address);
            // Accepts IPv4 10/8, 172.16/12, 192.168/16, 169.254/16 and 127/8, and IPv6 fec0::/10,
            // fe80::/10 and ::1, so a unique-local fd00:: address is refused.
            return inet.isSiteLocalAddress() || inet.isLinkLocalAddress() || inet.isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    // True while the handle is still the claimed candidate and the scope is active.
    public boolean validate(CandidateHandle handle) {
        // Both conditions are read again on each call, so a probe whose scope was released or
        // retired during its request gets RETIRED.
        return claimed.get() == handle && state().equals("active");
    }

    public void probe(CandidateHandle handle, int timeout, ProbeCallback callback) throws OperationException {
        // Precondition failures throw on the caller's thread; once queued, the probe reports only
        // through the callback on a DEVICE thread.
        requireClaimed(handle);
        // Only later stages use the clamped value; the probe itself runs with the caller's
        // timeout. Example: a timeout of 60000 probes with 60 s but sets stages to 30 s, while
        // 5000 sets both to 5 s.
        stageTimeout = Math.min(DEFAULT_TIMEOUT_MS, timeout);
        DEVICE.execute(() -> callback.accept(capabilities(handle, timeout)));
    }

    private ProbeResult capabilities(CandidateHandle handle, int timeout) {
        byte[] body;
        try {
            body = exchange(connect(handle, "ScannerCapabilities", timeout));
        } catch (Refused refused) {
            // Refused keeps its own code; any other IO or runtime failure, timeouts included,
            // becomes UNAVAILABLE.
            return new ProbeResult(null, refused.code);
        } catch (IOException | RuntimeException e) {
            return new ProbeResult(null, InvalidResponseCode.UNAVAILABLE);
        }
        InvalidResponseCode failure = null;
        // An oversized body is at most byteCeiling plus one bytes here. Size and root are checked
        // before validity, so a malformed answer in a retired scope reports INVALID_RESPONSE.
        if (body.length > byteCeiling || !rootElement(body).equals("ScannerCapabilities")) {
            failure = InvalidResponseCode.INVALID_RESPONSE;
        } else if (!validate(handle)) {
            failure = InvalidResponseCode.RETIRED;
        }
        if (failure != null) {
            Arrays.fill(body, (byte) 0);
            return new ProbeResult(null, failure);
        }
        return new ProbeResult(body, null);
    }

    /**
     * Namespaces are processed, so scan:ScannerCapabilities yields ScannerCapabilities. A parse
     * error, or a first event that is no start tag, gives the empty string, which matches no
     * expected root.
     */
    private static String rootElement(byte[] body) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(body), null);
            return parser.nextTag() == XmlPullParser.START_TAG ? parser.getName() : "";
        } catch (Exception e) {
            return "";
        }
    }

    // window is the minutes the job may run, at most the scope's; limit the most DOCUMENT stages.
    public ScanJob begin(CandidateHandle handle, int window, int limit) throws OperationException {
        requireClaimed(handle);
        // Example with a scope of 10 minutes: a window of 10 passes and 11 fails, and a window or
        // limit of zero or less always fails.
        if (window <= 0 || window > minutes || limit <= 0) {
            throw new OperationException(OperationErrorCode.INVALID_OPERATION);
        }
        ScanJob job = new ScanJob(this, handle, window, limit);
        // released is checked again under lock because release may have run since requireClaimed;
        // a job added after release's cancel loop would never be cancelled.
        synchronized (lock) {
            if (released.get()) {
                throw new OperationException(OperationErrorCode.RETIRED);
            }
            jobs.add(job);
        }
        return job;
    }

    // The job's gate: true once, for a job not cancelled. Stages start only after it.
    public boolean commit(ScanJob job) {
        // Only the first call for a job that is not cancelled returns true; every later call
        // returns false.
        return !job.cancelled.get() && job.committed.compareAndSet(false, true);
    }

    public void startScan(ScanJob job, HeaderKind kind, long sequence, String jobId, String token,
            ScanStageCallback callback) throws OperationException {
        // Checked outside the job's lock; the stage checks the scope's state again after its
        // exchange.
        requireActive();
        synchronized (job) {
            // The token must match and the sequence must equal nextSequence, so stages go strictly
            // in turn: with nextSequence 2, a sequence of 1 or 3 is refused.
            if (!job.token.equals(token) || sequence != job.nextSequence) {
                throw new OperationException(OperationErrorCode.INVALID_OPERATION);
            }
            // A job runs one stage at a time; the worker clears running when its stage ends.
            if (job.running) {
                throw new OperationException(OperationErrorCode.BUSY);
            }
            if (!job.committed.get() || !job.ready()) {
                throw new OperationException(OperationErrorCode.RETIRED);
            }
            boolean onDeviceJob = kind == HeaderKind.DOCUMENT || kind == HeaderKind.REVALIDATE;
            // && binds tighter than ||, so this refuses a DOCUMENT or REVALIDATE without the job
            // id that createJob stored, or any DOCUMENT past the limit. With limit 3, the fourth
            // DOCUMENT is refused.
            if (onDeviceJob && (job.jobId == null || !job.jobId.equals(jobId))
                    || kind == HeaderKind.DOCUMENT && job.documents >= job.limit) {
                throw new OperationException(OperationErrorCode.INVALID_OPERATION);
            }
            if (kind == HeaderKind.DOCUMENT) {
                // The count and sequence advance before the stage runs, so a failed stage still
                // uses up its number and its DOCUMENT slot; refused calls advance nothing.
                job.documents++;
            }
            job.nextSequence++;
            job.running = true;
        }
        DEVICE.execute(() -> {
            ScanStageResult result = stage(job, kind, jobId);
            synchronized (job) {
                // running is cleared before the callback runs, so the callback can start the next
                // stage at once.
                job.running = false;
            }
            callback.accept(result);
        });
    }

    private ScanStageResult stage(ScanJob job, HeaderKind kind, String jobId) {
        byte[] body = null;
        InvalidResponseCode failure = null;
        try {
            // Read once, so a probe during the stage cannot change this stage's timeouts partway.
            int timeout = stageTimeout;
            switch (kind) {
                case PREPARE:
                    body = exchange(connect(job.candidate, "ScannerStatus", timeout));
                    break;
                case POST:
                    body = createJob(job, timeout);
                    break;
                case DOCUMENT:
                    body = exchange(connect(job.candidate, "ScanJobs/" + jobId + "/NextDocument", timeout));
                    break;
                default:
                    // REVALIDATE reads the job's ScanImageInfo.
                    body = exchange(connect(job.candidate, "ScanJobs/" + jobId + "/ScanImageInfo", timeout));
                    break;
            }
            // A job cancelled, or a scope retired, while its stage ran takes no answer from it.
            if (job.cancelled.get() || !state().equals("active")) {
                Arrays.fill(body, (byte) 0);
                failure = InvalidResponseCode.RETIRED;
            }
        } catch (Refused refused) {
            failure = refused.code;
        } catch (IOException | RuntimeException e) {
            failure = InvalidResponseCode.UNAVAILABLE;
        }
        if (failure != null) {
            // Every result, failed or not, carries a new MinuteTimer for the job.
            return new ScanStageResult(new MinuteTimer(job), failure, null);
        }
        // The body may be byteCeiling plus one bytes long; StagePayload receives the ceiling with
        // it.
        return new ScanStageResult(new MinuteTimer(job), null, new StagePayload(body, byteCeiling));
    }

    // Posts the scan settings; the device's job id is the last segment of the Location it answers.
    private byte[] createJob(ScanJob job, int timeout) throws IOException, Refused {
        HttpURLConnection connection = connect(job.candidate, "ScanJobs", timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        job.markSecured();
        try (OutputStream out = connection.getOutputStream()) {
            out.write(SCAN_SETTINGS);
        }
        // Read before exchange, whose finally disconnects the connection.
        String location = connection.getHeaderField("Location");
        // The status is still checked, so a non-2xx answer throws HTTP_REJECTED even when a
        // Location was sent; the answer's body is discarded.
        exchange(connection);
        if (location == null) {
            throw new Refused(InvalidResponseCode.INVALID_RESPONSE);
        }
        String id = location.substring(location.lastIndexOf('/') + 1);
        // Under the job's lock, as startScan reads jobId.
        synchronized (job) {
            job.jobId = id;
        }
        // The POST stage's payload is the id's UTF-8 bytes.
        return id.getBytes(StandardCharsets.UTF_8);
    }

    private HttpURLConnection connect(CandidateHandle handle, String path, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(handle.url(secure, path))
                .openConnection(Proxy.NO_PROXY);
        // HttpURLConnection treats a timeout of 0 as no limit and throws IllegalArgumentException
        // for a negative one, which both callers turn into UNAVAILABLE.
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // Redirects are not followed, so a 3xx answer ends as HTTP_REJECTED and no other host is
        // contacted.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    // Reads a 2xx answer's body, stopping one byte past the ceiling.
    private byte[] exchange(HttpURLConnection connection) throws IOException, Refused {
        try {
            int status = connection.getResponseCode();
            // Any status outside 200 to 299, 3xx included, is refused.
            if (status < 200 || status > 299) {
                throw new Refused(InvalidResponseCode.HTTP_REJECTED);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                // Example with byteCeiling 10 and 8 KiB arriving: the first read writes min(8192,
                // 11) = 11 bytes, and a size of 11 ends the loop. A 10-byte body is read whole
                // before -1 ends it. The long arithmetic keeps byteCeiling + 1 from overflowing.
                while (body.size() <= byteCeiling && (read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, (int) Math.min(read, byteCeiling + 1L - body.size()));
                }
            }
            return body.toByteArray();
        } finally {
            // Disconnects on every path, refused statuses and IO errors included.
            connection.disconnect();
        }
    }

    /**
     * Carries a specific InvalidResponseCode out of exchange and createJob, so capabilities and
     * stage report it instead of UNAVAILABLE.
     */
    private static final class Refused extends Exception {
        final InvalidResponseCode code;

        Refused(InvalidResponseCode code) {
            super(code.name());
            this.code = code;
        }
    }
}
