import javax.microedition.lcdui.Image;

// Resources: images that one screen holds and another screen clears before loading its own.
final class Resources {
    Image firstResource;
    Image secondResource;
    Image thirdResource;
}
