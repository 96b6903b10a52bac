// The bridge page's script: the global rts that the Kotlin side calls. It talks to the realtime
// server over a WebSocket and hands each event to the app's JavaScript interfaces
// stateListener, errorReporter and subscriptions.
var rts = (function () {
    var socket = null;

    function send(type, channel, token) {
        socket.send(JSON.stringify({ type: type, channel: channel, token: token }));
    }

    return {
        createConnection: function (accountId, userId, serviceId, token, origin, webUrl, debug) {
            var query = new URLSearchParams({
                accountId: accountId, userId: userId, serviceId: serviceId, token: token, origin: origin
            });
            socket = new WebSocket(webUrl + (webUrl.indexOf("?") < 0 ? "?" : "&") + query);
            socket.onopen = function () { stateListener.onOpen(); };
            socket.onclose = function () { stateListener.onClose(); };
            socket.onerror = function () { stateListener.onError(); };
            socket.onmessage = function (event) {
                var data = JSON.parse(event.data);
                if (data.type === "error") errorReporter.onError(data.message);
                else if (data.type === "subscribed") subscriptions.onSubscribed(data.channel);
                else if (data.type === "unsubscribed") subscriptions.onUnsubscribed(data.channel);
                else if (data.type === "message") subscriptions.onMessage(data.channel, data.text);
            };
        },
        closeConnection: function () {
            if (socket) socket.close();
        },
        channelSubscribe: function (name, token) {
            send("subscribe", name, token);
        },
        channelUnSubscribe: function (name, token) {
            send("unsubscribe", name, token);
        }
    };
})();
