// Lists every event that the native side posts and tells it when the page is ready.
(function () {
  var names = ["native-ready", "ui-package-status", "update-status", "health-status",
    "health-synced", "google-credential"];
  names.forEach(function (name) {
    window.addEventListener("dearcalories:" + name, function (event) {
      var item = document.createElement("li");
      item.textContent = name + ": " + JSON.stringify(event.detail);
      document.getElementById("events").appendChild(item);
    });
  });
  window.addEventListener("DOMContentLoaded", function () {
    window.nativeBridge.call("notifyBootstrapReady");
  });
})();
