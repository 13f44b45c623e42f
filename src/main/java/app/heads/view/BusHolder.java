package app.heads.view;

public class BusHolder {
    public static q.b.a.c bus = new q.b.a.c();
}
