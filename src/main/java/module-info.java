/**
 * Requires JavaFX, AWT desktop and iText PDF, and opens two visualization packages to reflection.
 */
module VTL {
    requires javafx.fxml;
    requires javafx.controls;
    requires javafx.graphics;
    requires javafx.swing;
    requires javafx.media;
    requires java.desktop;
    requires itextpdf;
    opens visualization.main;
    opens visualization.gui.components;
}
