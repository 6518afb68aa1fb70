package com.brivitra.patientengagement.bluetooth

/**
 * A beacon with null major or minor acts as a wildcard for that field when it is the receiver of
 * isMatchingBeacon, so the match is not symmetric.
 */
class BluetoothBeacon(
    val uniqueId: String, // Uniquely identifies a BluetoothBeacon. Used by the BluetoothBeaconManager for stopping BluetoothBeacon monitoring
    val uuid: String,
    val major: Int?,
    val minor: Int?
) {

    /*
        Checks if a Bluetooth Beacon found in a scan might match this Bluetooth Beacon.
        The UUID property is always checked.
        If this Bluetooth Beacon has a major property, it and the other Bluetooth Beacon's major property are also checked.
        If this Bluetooth Beacon has a minor property, it and the other Bluetooth Beacon's minor property are also checked.
    */
    fun isMatchingBeacon(other: BluetoothBeacon): Boolean {
        // Match UUID
        if (uuid.lowercase() != other.uuid.lowercase()) {
            // The UUID comparison ignores case, so "1a79..." and "1A79..." are the same beacon.
            return false
        }
        // Match Major if it's defined
        if (major != null && major != other.major) {
            return false
        }
        // Match Minor if it's defined
        if (minor != null && minor != other.minor) {
            return false
        }
        return true
    }

    companion object {

        /*
            Splits Scan Data into its raw data components (chunks of bytes)
            Chunks are defined by the first byte of the chunk indicating the chunk's size, and all trailing bytes making up the remainder of the chunk
            The x00 byte is an end of data marker and can be ignored.
        */
        private fun parseDataChunks(data: ByteArray?): List<ByteArray>? {
            // A null result means malformed data, while an empty list means the data began with
            // the end marker.
            if (data == null) return null
            val dataChunks = mutableListOf<ByteArray>()
            var currentChunk : ByteArray? = null
            var currentChunkNextDataInjectionIndex = 0
            var dataIndex = 0
            while (dataIndex < data.size) {
                val currentByte = data[dataIndex]
                if (currentChunk == null) {
                    // x00 is know to be an end of data marker
                    if (currentByte == 0.toByte()) {
                        // Value of x00 means there is no more data, so we can stop here
                        return dataChunks
                    }
                    // If our chunk data size extends past the end of the data, that's invalid
                    if (dataIndex + currentByte >= data.size) {
                        // The chunk needs currentByte more bytes after this one, so the last
                        // usable index is dataIndex + currentByte and must stay below data.size.
                        // For example, a size byte of 2 at index 8 of a 10-byte array is rejected.
                        return null
                    }
                    // This byte indicates negative size which is invalid
                    if (currentByte < 0) {
                        // Bytes above 0x7F read as negative in Kotlin, so a length of 128 or more
                        // is refused. This runs after the bounds check, which a negative size
                        // would have passed.
                        return null
                    }
                    // Start a new chunk
                    currentChunk = ByteArray(currentByte + 1)
                    currentChunk[0] = currentByte
                    currentChunkNextDataInjectionIndex = 1
                } else {
                    // Add the data to the chunk
                    currentChunk[currentChunkNextDataInjectionIndex] = currentByte
                    currentChunkNextDataInjectionIndex += 1
                    // This checks if we've finished filling a chunk
                    if (currentChunkNextDataInjectionIndex >= currentChunk.size) {
                        dataChunks.add(currentChunk)
                        currentChunk = null
                        currentChunkNextDataInjectionIndex = 0
                    }
                }
                dataIndex += 1
            }
            // A chunk still unfinished when data runs out is dropped here. The bounds check makes
            // that unreachable unless the size is 0.
            return dataChunks
        }

        /*
            Parses iBeacon data (the second chunk of the Scan Data), and if correct will return a BluetoothBeacon that has the correct UUID (and possibly Major / Minor)
            All indexes below represent the index within the chunk.
            Expected format:
                Index 1: 0xFF (-1)
                Index 5: length of the data that follows
                Index 6-21: UUID (16 bytes)
                Index 22-23: Major (2 bytes, optional)
                Index 24-25: Minor (2 bytes, optional)
            All values are in unsigned bytes (e.g. 0xFF (-1) really means 0xFF (255))
        */
        private fun parseIBeaconData(data: ByteArray) : BluetoothBeacon? {
            // This checks the chunk size before any fixed index is read, so the reads of data[1]
            // and data[5] cannot go out of range.
            if (data.size < 6) return null // These are uncommon values, so early error
            if (data[1] != ((-1).toByte())) return null // All BLE Scan Data that we care about has 0xFF (-1) at index 1
            val dataLength = data[5]
            // The chunk must end exactly at the declared length, so trailing or missing bytes
            // reject it.
            if (dataLength.toInt() != (data.size - 6)) return null // We check if the indicated length of data matches what we received
            if (dataLength < 16) return null // A UUID must be present

            var indexer = 6
            val uuidData : ByteArray = data.copyOfRange(indexer, indexer + 16)
            indexer += 16
            val uuid = parseUUID(uuidData) ?: return null // There has to be a UUID, so if it doesn't parse then we don't bother

            // If the dataLength indicates that we've got enough data for major/minor, we process that
            if (dataLength >= 20) {
                val majorData = data.copyOfRange(indexer, indexer + 2)
                indexer += 2
                val major = parseInt(majorData)
                val minorData = data.copyOfRange(indexer, indexer + 2)
                indexer += 2
                val minor = parseInt(minorData)
                // The UUID string doubles as uniqueId, so scanned beacons carry no separate
                // identity.
                return BluetoothBeacon(uuid, uuid, major, minor)
            } else { // Otherwise we just have a UUID
                return BluetoothBeacon(uuid, uuid, null, null)
            }
        }

        /*
            A helper function to parse Int values from the Scan Data
            The Scan Data always uses big-endian, which is always interpreted as iOS as well as for non-negative integers on Android
            So this is just a custom implementation of Java's ByteBuffer().getInt() where we force Big Endian and handle data of any size
            The data is left-padded to size 4
        */
        private fun parseInt(data: ByteArray) : Int {
            val intBytes = ByteArray(4)
            for (index in data.indices) {
                // Bytes are right-aligned into four. For example, [0x01, 0x02] becomes 00 00 01
                // 02, giving 258. Input longer than four bytes would index below zero.
                intBytes[intBytes.size - data.size + index] = data[index]
            }
            var result = 0
            for (shiftIndex in 0 until intBytes.size) {
                result = result shl 8
                // Masking with 0xFF keeps values like 0xFF at 255, so major and minor range from 0
                // to 65535.
                result = result or intBytes[shiftIndex].toInt().and(0xFF) // The `and` is to avoid the `toInt` conversion from setting `result` negative
            }
            return result
        }

        /*
            Parses UUID data into an iOS-compatible String representation by hex-encoding the bytes and forcing `-` after the correct hex pairings
            Ex. If given the following UUID data (16 bytes):
                1a 79 17 44 87 ba c0 4c b5 b9 2d 8f 63 39 2a 3c
            This will be returned (with added `-`s):
                1A791744-87BA-C04C-B5B9-2D8F63392A3C
        */
        private fun parseUUID(data: ByteArray) : String? {
            if (data.size != 16) return null
            val uuidBuilder = StringBuilder()
            for (currentIndex in 0 until 16) {
                // %02X always gives two uppercase digits per byte, so the string is always 36
                // characters long.
                val formattedHexString = "%02X".format(data[currentIndex])
                uuidBuilder.append(formattedHexString)
                // Add `-` to the proper locations
                if (currentIndex == 3 || currentIndex == 5 || currentIndex == 7 || currentIndex == 9) {
                    uuidBuilder.append("-")
                }
            }
            return uuidBuilder.toString()
        }

        /*
            Verifies that the first chunk matches what we expect: [0x02, 0x01, any value]
        */
        private fun verifyFlagsChunk(data: ByteArray) : Boolean {
            // Index 0 is the chunk's own size byte, so the flags chunk is [size 2, type 0x01,
            // flags value].
            if (data.size != 3) return false
            if (data[0] != (0x02).toByte()) return false
            if (data[1] != (0x01).toByte()) return false
            // There's a third byte, which we can just ignore for now
            return true
        }

        // Formats Scan Data to match iOS's interpretation of this data. We expect there to be exactly 2 data chunks, the first chunk matching a specific format, and the second chunk to be the iBeacon info
        fun fromScanData(data: ByteArray?): BluetoothBeacon? {
            if (data == null || data.isEmpty()) return null
            val dataChunks = parseDataChunks(data)
            // Any record with more or fewer than two chunks before the end marker, including extra
            // advertisement sections, is rejected.
            if (dataChunks == null || dataChunks.size != 2) return null
            val isFlagChunkValid = verifyFlagsChunk(dataChunks[0])
            if (!isFlagChunkValid) return null
            return parseIBeaconData(dataChunks[1]) ?: return null
        }
    }
}
