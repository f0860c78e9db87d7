/**
 * GameScreen's name for the same statics as Config.
 */
final class MainCanvas extends Config {
}
