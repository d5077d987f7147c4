// Reports one error to the stand-ins named in the README.
import common.handlers.ExceptionHandler;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class Example {
    public static void main(String[] args) {
        BasicConfigurator.configure();
        new ExceptionHandler("Example", Logger.getLogger("example"), true, false).Handle("Nightly import failed", new IllegalStateException("disk full"));
    }
}
