/*
 * Builds four fixed tables of building entries, reached through drivingSet, dropOffSet, walkingSet
 * and shuttleSet, and exposes each as a read-only list. The init block first creates named
 * PreviewLocation values. It then adds LocationModel entries that pair a building name and Int
 * code with an ordered list of those places and a second list that only driving entries ever fill.
 * The same PreviewLocation instances are shared across many entries and across all four tables.
 * The data lives in an object, so the block runs once, on first access, and every later read sees
 * the same filled lists.
 */
package edu.alrizo.alrizo.ui.wayfinding.preview

/**
 * As a Kotlin object this has a single instance, created once on first use by JVM class
 * initialisation; nothing here clears or replaces the lists after init.
 */
object PreviewObject {

    /**
     * Backing storage is kept private and mutable so that only the init block adds to it; the
     * public properties below hand out these same lists.
     */
    private val drivingLocations = ArrayList<LocationModel>()
    private val dropOffLocations = ArrayList<LocationModel>()
    private val walkingLocations = ArrayList<LocationModel>()
    private val shuttleLocations = ArrayList<LocationModel>()

    /**
     * Returns the backing ArrayList itself, not a copy, seen through the read-only List type, so
     * callers get no add or remove method and each read costs nothing.
     */
    val drivingSet: List<LocationModel>
        get() = drivingLocations

    val dropOffSet: List<LocationModel>
        get() = dropOffLocations

    val shuttleSet: List<LocationModel>
        get() = shuttleLocations

    val walkingSet: List<LocationModel>
        get() = walkingLocations

    /**
     * Order matters inside this block: each PreviewLocation is a local val and must be declared
     * before the first add that names it, which is why the lobby and entrance values appear only
     * after all driving entries.
     */
    init {

        // Each PreviewLocation takes a display name, an Int code and two Double values; the six
        // parking values declared here feed only the driving list.
        val grahamParking = PreviewLocation("Graham Parking Ramp",
                59815696,
                44.02499,
                -92.46751)

        val damonParking = PreviewLocation("Damon Parking Ramp",
                59778278,
                44.02309,
                -92.46763)

        val baldwinParking = PreviewLocation("Baldwin Parking Ramp",
                59558101,
                44.02099,
                -92.46841)

        val maryBrighUndergroundParking = PreviewLocation("Mary Brigh Underground Parking",
                59678527,
                44.02074697880602,
                -92.48384558317179)

        val generoseParking = PreviewLocation("Generose Patient/Visitor Parking Ramp",
                59962441,
                44.01874,
                -92.48154)

        // Its Double values sit far from all the others, and only the Scottsdale driving entry
        // refers to it.
        val scottsdaleParking = PreviewLocation("Mayo Clinic Parking Garage",
                63518079,
                33.5855533,
                -111.793009)


        // The three valet values go only into the fourth LocationModel argument of driving
        // entries; charltonValet and gondaValet carry the same Int and Doubles that charltonLobby
        // and gondaLobby reuse later.
        val charltonValet = PreviewLocation("Charlton Valet",
                59094172,
                44.02382,
                -92.46704)

        val gondaValet = PreviewLocation("Gonda Valet",
                59794828,
                44.02292,
                -92.46673)

        val maryBrighValet = PreviewLocation("Mary Brigh Valet",
                59678529,
                44.02019,
                -92.48261)

        //Graham, Damon, Baldwin, Valet: Charlton, Gonda
        drivingLocations.add(LocationModel("Charlton",
                91672,
                listOf(grahamParking, damonParking, baldwinParking),
                listOf(charltonValet, gondaValet)))

        // Charlton North, Eisenberg and Jacobson copy Charlton's two lists unchanged; each call
        // builds fresh List objects holding the same shared PreviewLocation instances.
        drivingLocations.add(LocationModel("Charlton North", 95409,
                listOf(grahamParking, damonParking, baldwinParking),
                listOf(charltonValet, gondaValet)))

        drivingLocations.add(LocationModel("Eisenberg", 81273,
                listOf(grahamParking, damonParking, baldwinParking),
                listOf(charltonValet, gondaValet)))

        drivingLocations.add(LocationModel("Jacobson", 86535,
                listOf(grahamParking, damonParking, baldwinParking),
                listOf(charltonValet, gondaValet)))

        //Damon, Graham, Baldwin, Valet: Gonda, Charlton
        drivingLocations.add(LocationModel("Gonda", 81337,
                listOf(damonParking, grahamParking, baldwinParking),
                listOf(gondaValet, charltonValet)))
        // Mayo takes exactly the same two lists as Gonda; across the groups, only the order of the
        // candidates differs, never which ramps or valets are offered.
        drivingLocations.add(LocationModel("Mayo",81338,
                listOf(damonParking, grahamParking, baldwinParking),
                listOf(gondaValet, charltonValet)))

        //Baldwin, Damon, Graham, Valet: Gonda, Charlton
        drivingLocations.add(LocationModel("Baldwin",109839,
                listOf(baldwinParking, damonParking, grahamParking),
                listOf(gondaValet, charltonValet)))
        drivingLocations.add(LocationModel("Hilton",106933,
                listOf(baldwinParking, damonParking, grahamParking),
                listOf(gondaValet, charltonValet)))

        // DAHLC reuses the Damon-first ramp order but passes an empty valet list, making it one of
        // two driving entries with no valet, the other being Scottsdale.
        drivingLocations.add(LocationModel("Dan Abraham Healthy Living Center (DAHLC)",106614,
                listOf(damonParking, grahamParking, baldwinParking),
                emptyList()))

        //Mary Brigh Underground Parking, Generose Parking, Valet (Mary Brigh)
        drivingLocations.add(LocationModel("Joseph", 81274,
                listOf(maryBrighUndergroundParking, generoseParking),
                listOf(maryBrighValet)))
        // Every building from Joseph to Nasseff Tower uses identical lists; only Generose, at the
        // end of this group, swaps the parking order.
        drivingLocations.add(LocationModel("Francis",81330,
                listOf(maryBrighUndergroundParking, generoseParking),
                listOf(maryBrighValet)))
        drivingLocations.add(LocationModel("Mary Brigh", 81333,
                listOf(maryBrighUndergroundParking, generoseParking),
                listOf(maryBrighValet)))
        drivingLocations.add(LocationModel("Alfred", 81332,
                listOf(maryBrighUndergroundParking, generoseParking),
                listOf(maryBrighValet)))
        drivingLocations.add(LocationModel("Domitilla", 81331,
                listOf(maryBrighUndergroundParking, generoseParking),
                listOf(maryBrighValet)))
        drivingLocations.add(LocationModel("Nasseff Tower",81334,
                listOf(maryBrighUndergroundParking, generoseParking),
                listOf(maryBrighValet)))
        drivingLocations.add(LocationModel("Generose", 81335,
                listOf(generoseParking, maryBrighUndergroundParking),
                listOf(maryBrighValet)))

        //Scottsdale
        drivingLocations.add(LocationModel("Scottsdale", 110242,
                listOf(scottsdaleParking),
                emptyList()))

        // charltonLobby repeats charltonValet's Int and Doubles under another name; they are
        // separate instances, so editing one constructor call leaves the other unchanged.
        val charltonLobby = PreviewLocation("Charlton Lobby",
                59094172,
                44.02382,
                -92.46704)

        val jacobsonLobby = PreviewLocation("Jacobson Lobby",
                59530888,
                44.02521,
                -92.46567)

        val gondaLobby = PreviewLocation("Gonda Lobby",
                59794828,
                44.02292,
                -92.46673)

        val dahlcLobby = PreviewLocation("Dan Abraham Healthy Living Center Lobby",
                59613946,
                44.02312744784053,
                -92.47046305773524)

        val maryBrighEntrance = PreviewLocation("Mary Brigh Entrance",
                59952696,
                44.02035,
                -92.48266)

        val generoseEntrance = PreviewLocation("Generose Entrance",
                59656861,
                44.01903,
                -92.48275)

        // scottsdaleDropOff serves as the single place for Scottsdale in the drop-off, walking and
        // shuttle lists alike.
        val scottsdaleDropOff = PreviewLocation("Patient Drop off",
                63566072,
                33.58576440295604,
                -111.79370905538603)

        // From here on every entry passes emptyList() as the fourth argument. The drop-off list
        // holds the same 17 names and Int codes, in the same order, as the driving list, so
        // position i refers to the same building in all four lists; adding a building to only one
        // list would break that alignment.
        dropOffLocations.add(LocationModel("Charlton", 91672,
                listOf(charltonLobby, jacobsonLobby, gondaLobby),
                emptyList()))

        dropOffLocations.add(LocationModel("Charlton North", 95409,
                listOf(charltonLobby, jacobsonLobby, gondaLobby),
                emptyList()))

        dropOffLocations.add(LocationModel("Eisenberg", 81273,
                listOf(charltonLobby, jacobsonLobby, gondaLobby),
                emptyList()))

        // Jacobson moves jacobsonLobby to the front, while the three entries above start with
        // charltonLobby.
        dropOffLocations.add(LocationModel("Jacobson", 86535,
                listOf(jacobsonLobby, charltonLobby, gondaLobby),
                emptyList()))

        // Gonda, Mayo, Baldwin and Hilton get only two lobbies, gondaLobby then charltonLobby,
        // with no jacobsonLobby.
        dropOffLocations.add(LocationModel("Gonda", 81337,
                listOf(gondaLobby, charltonLobby),
                emptyList()))
        dropOffLocations.add(LocationModel("Mayo", 81338,
                listOf(gondaLobby, charltonLobby),
                emptyList()))
        dropOffLocations.add(LocationModel("Baldwin", 109839,
                listOf(gondaLobby, charltonLobby),
                emptyList()))
        dropOffLocations.add(LocationModel("Hilton", 106933,
                listOf(gondaLobby, charltonLobby),
                emptyList()))

        // In drop-off, DAHLC has just its own lobby, whereas its walking entry adds gondaLobby and
        // charltonLobby behind it.
        dropOffLocations.add(LocationModel("Dan Abraham Healthy Living Center (DAHLC)",106614,
                listOf(dahlcLobby),
                emptyList()))

        dropOffLocations.add(LocationModel("Joseph", 81274,
                listOf(maryBrighEntrance, generoseEntrance),
                emptyList()))
        dropOffLocations.add(LocationModel("Francis",81330,
                listOf(maryBrighEntrance, generoseEntrance),
                emptyList()))
        dropOffLocations.add(LocationModel("Mary Brigh", 81333,
                listOf(maryBrighEntrance, generoseEntrance),
                emptyList()))
        dropOffLocations.add(LocationModel("Alfred", 81332,
                listOf(maryBrighEntrance, generoseEntrance),
                emptyList()))
        dropOffLocations.add(LocationModel("Domitilla", 81331,
                listOf(maryBrighEntrance, generoseEntrance),
                emptyList()))
        dropOffLocations.add(LocationModel("Nasseff Tower",81334,
                listOf(maryBrighEntrance, generoseEntrance),
                emptyList()))
        // Generose lists only generoseEntrance here, while its walking entry also offers
        // maryBrighEntrance as a second choice.
        dropOffLocations.add(LocationModel("Generose", 81335,
                listOf(generoseEntrance),
                emptyList()))

        dropOffLocations.add(LocationModel("Scottsdale", 110242,
                listOf(scottsdaleDropOff),
                emptyList()))

        // Walking entries match the drop-off ones lobby for lobby, except DAHLC and Generose,
        // which each carry extra fallbacks.
        walkingLocations.add(LocationModel("Charlton", 91672,
                listOf(charltonLobby, jacobsonLobby, gondaLobby),
                emptyList()))

        walkingLocations.add(LocationModel("Charlton North", 95409,
                listOf(charltonLobby, jacobsonLobby, gondaLobby),
                emptyList()))

        walkingLocations.add(LocationModel("Eisenberg", 81273,
                listOf(charltonLobby, jacobsonLobby, gondaLobby),
                emptyList()))

        walkingLocations.add(LocationModel("Jacobson", 86535,
                listOf(jacobsonLobby, charltonLobby, gondaLobby),
                emptyList()))

        walkingLocations.add(LocationModel("Gonda", 81337,
                listOf(gondaLobby, charltonLobby),
                emptyList()))
        walkingLocations.add(LocationModel("Mayo", 81338,
                listOf(gondaLobby, charltonLobby),
                emptyList()))
        walkingLocations.add(LocationModel("Baldwin", 109839,
                listOf(gondaLobby, charltonLobby),
                emptyList()))
        walkingLocations.add(LocationModel("Hilton", 106933,
                listOf(gondaLobby, charltonLobby),
                emptyList()))

        walkingLocations.add(LocationModel("Dan Abraham Healthy Living Center (DAHLC)",106614,
                listOf(dahlcLobby, gondaLobby, charltonLobby),
                emptyList()))

        walkingLocations.add(LocationModel("Joseph", 81274, listOf(maryBrighEntrance, generoseEntrance), emptyList()))
        walkingLocations.add(LocationModel("Francis", 81330, listOf(maryBrighEntrance, generoseEntrance), emptyList()))
        walkingLocations.add(LocationModel("Mary Brigh", 81333, listOf(maryBrighEntrance, generoseEntrance), emptyList()))
        walkingLocations.add(LocationModel("Alfred", 81332, listOf(maryBrighEntrance, generoseEntrance), emptyList()))
        walkingLocations.add(LocationModel("Domitilla", 81331, listOf(maryBrighEntrance, generoseEntrance), emptyList()))
        walkingLocations.add(LocationModel("Nasseff Tower",81334, listOf(maryBrighEntrance, generoseEntrance), emptyList()))
        walkingLocations.add(LocationModel("Generose", 81335, listOf(generoseEntrance, maryBrighEntrance), emptyList()))

        // Scottsdale walking reuses the drop-off instance rather than a separate value.
        walkingLocations.add(LocationModel("Scottsdale", 110242, listOf(scottsdaleDropOff), emptyList()))

        // Each shuttle entry holds exactly one place: gondaLobby for the first nine buildings,
        // maryBrighEntrance for the next seven and scottsdaleDropOff for Scottsdale. Even Generose
        // points at maryBrighEntrance here, unlike its drop-off and walking entries.
        shuttleLocations.add(LocationModel("Charlton", 91672, listOf(gondaLobby), emptyList()))
        shuttleLocations.add(LocationModel("Charlton North", 95409, listOf(gondaLobby), emptyList()))
        shuttleLocations.add(LocationModel("Eisenberg", 81273, listOf(gondaLobby), emptyList()))
        shuttleLocations.add(LocationModel("Jacobson", 86535, listOf(gondaLobby), emptyList()))
        shuttleLocations.add(LocationModel("Gonda", 81337, listOf(gondaLobby),emptyList()))
        shuttleLocations.add(LocationModel("Mayo", 81338, listOf(gondaLobby), emptyList()))
        shuttleLocations.add(LocationModel("Baldwin", 109839, listOf(gondaLobby), emptyList()))
        shuttleLocations.add(LocationModel("Hilton", 106933, listOf(gondaLobby), emptyList()))

        shuttleLocations.add(LocationModel("Dan Abraham Healthy Living Center (DAHLC)",106614, listOf(gondaLobby), emptyList()))

        shuttleLocations.add(LocationModel("Joseph", 81274, listOf(maryBrighEntrance), emptyList()))
        shuttleLocations.add(LocationModel("Francis", 81330, listOf(maryBrighEntrance), emptyList()))
        shuttleLocations.add(LocationModel("Mary Brigh", 81333, listOf(maryBrighEntrance), emptyList()))
        shuttleLocations.add(LocationModel("Alfred", 81332, listOf(maryBrighEntrance), emptyList()))
        shuttleLocations.add(LocationModel("Domitilla", 81331, listOf(maryBrighEntrance), emptyList()))
        shuttleLocations.add(LocationModel("Nasseff Tower",81334, listOf(maryBrighEntrance), emptyList()))
        // Generose is the only building whose single shuttle place, maryBrighEntrance, is not the
        // first place in its drop-off list.
        shuttleLocations.add(LocationModel("Generose", 81335, listOf(maryBrighEntrance), emptyList()))

        // Scottsdale is appended last in every list, so all four lists end at the same building
        // and keep the same length of 17.
        shuttleLocations.add(LocationModel("Scottsdale", 110242, listOf(scottsdaleDropOff), emptyList()))

    }


}
