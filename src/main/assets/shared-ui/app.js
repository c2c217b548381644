// The diary page itself: shows the native status and starts a step sync on request.
(function () {
  function render() {
    var status = window.nativeBridge.status();
    document.getElementById("status").textContent = status
      ? "Verbunden: " + status.connected + ", letzte Synchronisierung: " + status.lastSyncText
      : "Keine Verbindung zur App.";
  }
  window.addEventListener("dearcalories:native-ready", function () {
    render();
    window.nativeBridge.call("notifyUiFrontendReady");
  });
  window.addEventListener("dearcalories:health-synced", render);
  document.getElementById("sync").addEventListener("click", function () {
    window.nativeBridge.call("syncNow");
  });
})();
