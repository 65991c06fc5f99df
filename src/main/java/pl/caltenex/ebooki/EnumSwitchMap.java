/*
 * Holds two lookup tables that turn an enum constant's ordinal into a small case number:
 * AvailabilityStatus UsedInTheFuture, Expired, ChecksumError and ManifestError map to 1 to 4, and
 * BookAction download, remove, show and info map to 1 to 4. Entries left at 0 match no case.
 */
package pl.caltenex.ebooki;

final class EnumSwitchMap {

	static final int[] $SwitchMap$pl$caltenex$ebooki$BookPackageStatus = new int[AvailabilityStatus
			.values().length];
	static final int[] $SwitchMap$pl$caltenex$ebooki$BookAction;

	static {
		// Each assignment sits in its own try, so a NoSuchFieldError for one constant leaves the
		// other entries filled.
		try {
			$SwitchMap$pl$caltenex$ebooki$BookPackageStatus[AvailabilityStatus.UsedInTheFuture
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$pl$caltenex$ebooki$BookPackageStatus[AvailabilityStatus.Expired
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}

		try {
			$SwitchMap$pl$caltenex$ebooki$BookPackageStatus[AvailabilityStatus.ChecksumError
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}

		try {
			$SwitchMap$pl$caltenex$ebooki$BookPackageStatus[AvailabilityStatus.ManifestError
					.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}

		// Sized from BookAction's values, so every ordinal is a valid index.
		$SwitchMap$pl$caltenex$ebooki$BookAction = new int[BookAction
				.values().length];

		try {
			$SwitchMap$pl$caltenex$ebooki$BookAction[BookAction.download
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}

		try {
			$SwitchMap$pl$caltenex$ebooki$BookAction[BookAction.remove
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}

		try {
			$SwitchMap$pl$caltenex$ebooki$BookAction[BookAction.show.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}

		try {
			$SwitchMap$pl$caltenex$ebooki$BookAction[BookAction.info.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}
	}
}
