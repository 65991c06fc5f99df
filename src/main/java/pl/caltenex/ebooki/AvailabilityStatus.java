/*
 * Declares seven package-private status constants, in the listed order, with no fields.
 */
package pl.caltenex.ebooki;

enum AvailabilityStatus
{
    Error,

    AvailableFrom,

    Cancelled,

    UsedInTheFuture,

    Expired,

    ChecksumError,

    ManifestError,

}
