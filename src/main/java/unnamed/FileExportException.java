package unnamed;

public final class FileExportException extends Exception {
    public final String code;

    // With no code the failure is an invalid request: the plugin's main-thread and lifecycle check
    // failed.
    public FileExportException() {
        this("FILE_EXPORT_INVALID_REQUEST");
    }

    public FileExportException(String code) {
        super(code);
        this.code = code;
    }
}
