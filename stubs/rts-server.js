// Stand-in for the realtime server that src/main/assets/rts.js talks to (the real service cannot be
// had here): a small WebSocket server on this machine, on port RTS_PORT (default 8080).
// Each line typed on standard input as "CHANNEL TEXT" is published to that channel's subscribers.
const { WebSocketServer } = require("ws");
const readline = require("readline");

const port = Number(process.env.RTS_PORT || 8080);
const channels = new Map(); // channel name -> the sockets subscribed to it
const server = new WebSocketServer({ host: "localhost", port });

server.on("listening", () => console.log(`rts stand-in listening on ws://localhost:${port}`));

server.on("connection", (socket, request) => {
    const token = new URL(request.url, "ws://localhost").searchParams.get("token");
    if (!token) {
        socket.send(JSON.stringify({ type: "error", message: "Connection refused: no token given" }));
        socket.close();
        return;
    }
    socket.on("message", (data) => {
        const { type, channel } = JSON.parse(data);
        if (type === "subscribe") {
            if (!channels.has(channel)) channels.set(channel, new Set());
            channels.get(channel).add(socket);
            socket.send(JSON.stringify({ type: "subscribed", channel }));
        } else if (type === "unsubscribe") {
            channels.get(channel)?.delete(socket);
            socket.send(JSON.stringify({ type: "unsubscribed", channel }));
        }
    });
    socket.on("close", () => channels.forEach((sockets) => sockets.delete(socket)));
});

readline.createInterface({ input: process.stdin }).on("line", (line) => {
    const [channel, ...words] = line.trim().split(" ");
    if (!channel) return;
    const sockets = channels.get(channel) || new Set();
    const message = JSON.stringify({ type: "message", channel, text: words.join(" ") });
    sockets.forEach((socket) => socket.send(message));
    console.log(`published to ${channel}: ${sockets.size} received`);
});
