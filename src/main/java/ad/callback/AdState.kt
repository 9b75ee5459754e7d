/*
 * The stages a single ad load moves through.
 */
package ad.callback

enum class AdState {
    IDLE,
    LOADING,
    LOADED,
    FAILED
}
