// Loader: LevelSelectCanvas creates one while it is built and keeps nothing of it.
final class Loader {
}
