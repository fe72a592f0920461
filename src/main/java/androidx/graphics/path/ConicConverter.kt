package androidx.graphics.path

/**
 * A helper class to convert conics to a list of quadratic curves using an external algorithm.
 */
class ConicConverter {

    private external fun internalConicToQuadratics(
        conicPoints: FloatArray,
        start: Int,
        quadPoints: FloatArray,
        tolerance: Float,
        weight: Float
    ): Int

    var quadCount = 0
        private set

    var readIndex = 0
        private set

    private var quadBuffer = FloatArray(130)

    /**
     * Converts the conic described by the 3 points within [allPoints] delimited by [startIndex]
     * and the next two entries.
     * [conicTolerance] and [conicWeight] are additional parameters required by the conversion.
     * Converted quadratics are not copied into an external array but must be retrieved through
     * [nextQuad] step by step.
     */
    fun convert(
        allPoints: FloatArray,
        conicTolerance: Float,
        conicWeight: Float,
        startIndex: Int
    ) {
        quadCount = internalConicToQuadratics(
            allPoints,
            startIndex,
            quadBuffer,
            conicTolerance,
            conicWeight
        )

        // When the buffer was too small, grow it and run the conversion again.
        val requiredSize = 2 + (quadCount * 4)
        // Quadratics share endpoints, so n quads need 2n+1 points, which is 4n+2 floats. For
        // example, 3 quads need 14 floats, and the initial 130 floats hold up to 32 quads.
        if (requiredSize > quadBuffer.size) {
            quadBuffer = FloatArray(requiredSize)
            // The count from the first call sizes the new buffer, and this second call refills it
            // completely.
            quadCount = internalConicToQuadratics(
                allPoints,
                startIndex,
                quadBuffer,
                conicTolerance,
                conicWeight
            )
        }

        // Reset so that nextQuad starts from the first quadratic of this conversion.
        readIndex = 0
    }

    /**
     * Converted quadratic points are stored into [quadPoints] in a compact order: P0, cp, P1,
     * starting at [startIndex]. [nextQuad] returns "true" if a quadratic is successfully parsed.
     */
    fun nextQuad(quadPoints: FloatArray, startIndex: Int): Boolean {
        if (readIndex < quadCount) {
            // Quad i starts at float 4*i because its P0 is the previous quad's P1. The six floats
            // read here reach into the next quad's start.
            val srcIndex = 4 * readIndex
            quadPoints[startIndex] = quadBuffer[srcIndex]
            quadPoints[startIndex + 1] = quadBuffer[srcIndex + 1]
            quadPoints[startIndex + 2] = quadBuffer[srcIndex + 2]
            quadPoints[startIndex + 3] = quadBuffer[srcIndex + 3]
            quadPoints[startIndex + 4] = quadBuffer[srcIndex + 4]
            quadPoints[startIndex + 5] = quadBuffer[srcIndex + 5]
            readIndex += 1
            return true
        }
        return false
    }
}
