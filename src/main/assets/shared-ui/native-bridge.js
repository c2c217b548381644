// Thin wrapper around the JavaScript interface that MainActivity installs.
window.nativeBridge = {
  native: function () { return window.AndroidBridge || null; },
  call: function (name) {
    var bridge = this.native();
    if (!bridge || typeof bridge[name] !== "function") return null;
    return bridge[name].apply(bridge, Array.prototype.slice.call(arguments, 1));
  },
  status: function () {
    var text = this.call("getStatus");
    return text ? JSON.parse(text) : null;
  }
};
