// Stand-in for the native face core (written from its callers): the commands DetectorClient.invoke accepts.
package app.detector;

public enum Action {
    Init, Free, SetLicense, CompareFaces, StartNewSession, Process, AddDataToPackage, FinalizePackage
}
