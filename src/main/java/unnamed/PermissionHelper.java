package unnamed;

public final class PermissionHelper extends ResultUtils {
}
