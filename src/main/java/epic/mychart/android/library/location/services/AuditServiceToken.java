package epic.mychart.android.library.location.services;

/**
 * Token type taken by the public constructor of the default arrival audit service.
 */

public final class AuditServiceToken {
}
