package unnamed;

public final class Flag {
    public boolean value;
}
