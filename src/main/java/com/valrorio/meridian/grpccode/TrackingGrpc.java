/*
 * Defines the client and server plumbing for the track.Tracking gRPC service. It has two calls:
 * TrackAssets, which streams results from the server, and GetAllAssets, which returns a single
 * result. Each call has a method descriptor that is built on first use and then cached, and a
 * service descriptor lists both. Clients pick a callback, blocking or future stub through the
 * newStub factories, and every stub call opens a call on its Channel using the shared descriptor
 * and the stub's CallOptions. On the server, bindService wraps an AsyncService so that
 * MethodHandlers routes each request by integer id to the matching method. Messages are serialized
 * with protobuf-lite marshallers built from the trackProto default instances.
 */
package com.valrorio.meridian.grpccode;

import com.google.common.util.concurrent.ListenableFuture;
import io.grpc.BindableService;
import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.AbstractBlockingStub;
import io.grpc.stub.AbstractFutureStub;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.util.Iterator;

public final class TrackingGrpc {
    /**
     * MethodHandlers switches on these ids, and bindService pairs TRACK_ASSETS (0) with the
     * streaming descriptor and GET_ALL_ASSETS (1) with the unary one, so the two values only need
     * to differ.
     */
    private static final int METHODID_GET_ALL_ASSETS = 1;
    private static final int METHODID_TRACK_ASSETS = 0;
    public static final String SERVICE_NAME = "track.Tracking";
    /**
     * These cached descriptors stay null until their getter first runs, and they are volatile so
     * the double-checked locking in the getters hands other threads a fully built object.
     */
    private static volatile MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> getGetAllAssetsMethod = null;
    private static volatile MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> getTrackAssetsMethod = null;
    private static volatile ServiceDescriptor serviceDescriptor = null;

    /**
     * Server-side handler contract in which an implementation overrides only the calls it serves;
     * any method left as the default answers the client with an UNIMPLEMENTED status through the
     * ServerCalls helper.
     */
    public interface AsyncService {
        default void getAllAssets(trackProto.AllAssetRequest request, StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(TrackingGrpc.getGetAllAssetsMethod(), responseObserver);
        }

        default void trackAssets(trackProto.AssetRequestList request, StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(TrackingGrpc.getTrackAssetsMethod(), responseObserver);
        }
    }

    /**
     * bindService is final, so registration always goes through TrackingGrpc.bindService and its
     * id-based dispatch.
     */
    public static abstract class TrackingImplBase implements BindableService, AsyncService {
        @Override
        public final ServerServiceDefinition bindService() {
            return TrackingGrpc.bindService(this);
        }
    }

    /**
     * Callback-style client stub whose calls return at once, with results delivered later to the
     * supplied StreamObserver.
     */
    public static final class TrackingStub extends AbstractAsyncStub<TrackingStub> {
        private TrackingStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * AbstractStub calls this when a with-method such as a deadline or option change derives a
         * new stub, so the copy keeps this concrete type.
         */
        @Override
        protected TrackingStub build(Channel channel, CallOptions callOptions) {
            return new TrackingStub(channel, callOptions);
        }

        public void getAllAssets(trackProto.AllAssetRequest request, StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ClientCalls.asyncUnaryCall(getChannel().newCall(TrackingGrpc.getGetAllAssetsMethod(), getCallOptions()), request, responseObserver);
        }

        public void trackAssets(trackProto.AssetRequestList request, StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            // The observer's onNext may fire once for each AssetUpdateList the server sends,
            // followed by onCompleted or onError.
            ClientCalls.asyncServerStreamingCall(getChannel().newCall(TrackingGrpc.getTrackAssetsMethod(), getCallOptions()), request, responseObserver);
        }
    }

    /**
     * A ListenableFuture holds a single response, so this stub offers only the unary GetAllAssets.
     */
    public static final class TrackingFutureStub extends AbstractFutureStub<TrackingFutureStub> {
        private TrackingFutureStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected TrackingFutureStub build(Channel channel, CallOptions callOptions) {
            return new TrackingFutureStub(channel, callOptions);
        }

        public ListenableFuture<trackProto.AssetUpdateList> getAllAssets(trackProto.AllAssetRequest request) {
            return ClientCalls.futureUnaryCall(getChannel().newCall(TrackingGrpc.getGetAllAssetsMethod(), getCallOptions()), request);
        }
    }

    /**
     * One adapter is created per registered method. It implements all four ServerCalls method
     * interfaces so the same class fits whichever ServerCalls factory matches the method type, and
     * methodId picks the target at call time.
     */
    private static final class MethodHandlers<Req, Resp> implements ServerCalls.UnaryMethod<Req, Resp>, ServerCalls.ServerStreamingMethod<Req, Resp>, ServerCalls.ClientStreamingMethod<Req, Resp>, ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final AsyncService serviceImpl;
        private final int methodId;

        MethodHandlers(AsyncService serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        @Override
        public void invoke(Req request, StreamObserver<Resp> responseObserver) {
            switch (this.methodId) {
                case METHODID_TRACK_ASSETS:
                    // This id is registered as server-streaming, so the observer may receive
                    // several AssetUpdateList messages.
                    this.serviceImpl.trackAssets((trackProto.AssetRequestList) request, (StreamObserver) responseObserver);
                    return;
                case METHODID_GET_ALL_ASSETS:
                    this.serviceImpl.getAllAssets((trackProto.AllAssetRequest) request, (StreamObserver) responseObserver);
                    return;
                // Only an id outside the two that bindService passes could reach this branch.
                default:
                    throw new AssertionError();
            }
        }

        @Override
        public StreamObserver<Req> invoke(StreamObserver<Resp> responseObserver) {
            switch (this.methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * getAllAssets blocks until the single reply arrives, and trackAssets returns an Iterator
     * whose next call blocks until the server sends the next AssetUpdateList.
     */
    public static final class TrackingBlockingStub extends AbstractBlockingStub<TrackingBlockingStub> {
        private TrackingBlockingStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected TrackingBlockingStub build(Channel channel, CallOptions callOptions) {
            return new TrackingBlockingStub(channel, callOptions);
        }

        public trackProto.AssetUpdateList getAllAssets(trackProto.AllAssetRequest request) {
            return ClientCalls.blockingUnaryCall(getChannel(), TrackingGrpc.getGetAllAssetsMethod(), getCallOptions(), request);
        }

        public Iterator<trackProto.AssetUpdateList> trackAssets(trackProto.AssetRequestList request) {
            return ClientCalls.blockingServerStreamingCall(getChannel(), TrackingGrpc.getTrackAssetsMethod(), getCallOptions(), request);
        }
    }

    private TrackingGrpc() {
    }

    /**
     * The unlocked read serves the usual cached case. The second read inside the lock stops two
     * threads that both saw null from building and publishing separate descriptors.
     */
    public static MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> getTrackAssetsMethod() {
        MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> getTrackAssetsMethod = TrackingGrpc.getTrackAssetsMethod;
        if (getTrackAssetsMethod == null) {
            synchronized (TrackingGrpc.class) {
                getTrackAssetsMethod = TrackingGrpc.getTrackAssetsMethod;
                if (getTrackAssetsMethod == null) {
                    // The full name becomes track.Tracking/TrackAssets. SERVER_STREAMING has to
                    // agree with the asyncServerStreamingCall handler in bindService and with the
                    // streaming client calls.
                    getTrackAssetsMethod = MethodDescriptor.<trackProto.AssetRequestList, trackProto.AssetUpdateList>newBuilder().setType(MethodDescriptor.MethodType.SERVER_STREAMING).setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "TrackAssets")).setSampledToLocalTracing(true).setRequestMarshaller(ProtoLiteUtils.marshaller(trackProto.AssetRequestList.getDefaultInstance())).setResponseMarshaller(ProtoLiteUtils.marshaller(trackProto.AssetUpdateList.getDefaultInstance())).build();
                    TrackingGrpc.getTrackAssetsMethod = getTrackAssetsMethod;
                }
            }
        }
        return getTrackAssetsMethod;
    }

    public static MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> getGetAllAssetsMethod() {
        MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> getGetAllAssetsMethod = TrackingGrpc.getGetAllAssetsMethod;
        if (getGetAllAssetsMethod == null) {
            synchronized (TrackingGrpc.class) {
                getGetAllAssetsMethod = TrackingGrpc.getGetAllAssetsMethod;
                if (getGetAllAssetsMethod == null) {
                    // UNARY pairs with asyncUnaryCall in bindService and with the unary client
                    // calls, and both descriptors share the AssetUpdateList response marshaller.
                    getGetAllAssetsMethod = MethodDescriptor.<trackProto.AllAssetRequest, trackProto.AssetUpdateList>newBuilder().setType(MethodDescriptor.MethodType.UNARY).setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetAllAssets")).setSampledToLocalTracing(true).setRequestMarshaller(ProtoLiteUtils.marshaller(trackProto.AllAssetRequest.getDefaultInstance())).setResponseMarshaller(ProtoLiteUtils.marshaller(trackProto.AssetUpdateList.getDefaultInstance())).build();
                    TrackingGrpc.getGetAllAssetsMethod = getGetAllAssetsMethod;
                }
            }
        }
        return getGetAllAssetsMethod;
    }

    /**
     * The anonymous StubFactory lets the gRPC base class build the stub with default CallOptions
     * while the stub's constructor stays private.
     */
    public static TrackingStub newStub(Channel channel) {
        return AbstractAsyncStub.newStub(new AbstractStub.StubFactory<TrackingStub>() {
            @Override
            public TrackingStub newStub(Channel channel, CallOptions callOptions) {
                return new TrackingStub(channel, callOptions);
            }
        }, channel);
    }

    public static TrackingBlockingStub newBlockingStub(Channel channel) {
        return AbstractBlockingStub.newStub(new AbstractStub.StubFactory<TrackingBlockingStub>() {
            @Override
            public TrackingBlockingStub newStub(Channel channel, CallOptions callOptions) {
                return new TrackingBlockingStub(channel, callOptions);
            }
        }, channel);
    }

    public static TrackingFutureStub newFutureStub(Channel channel) {
        return AbstractFutureStub.newStub(new AbstractStub.StubFactory<TrackingFutureStub>() {
            @Override
            public TrackingFutureStub newStub(Channel channel, CallOptions callOptions) {
                return new TrackingFutureStub(channel, callOptions);
            }
        }, channel);
    }

    /**
     * Calls both descriptor getters so the two methods are listed under the same SERVICE_NAME,
     * using the same locking pattern as those getters.
     */
    public static ServiceDescriptor getServiceDescriptor() {
        ServiceDescriptor result = serviceDescriptor;
        if (result == null) {
            synchronized (TrackingGrpc.class) {
                result = serviceDescriptor;
                if (result == null) {
                    result = ServiceDescriptor.newBuilder(SERVICE_NAME).addMethod(getTrackAssetsMethod()).addMethod(getGetAllAssetsMethod()).build();
                    serviceDescriptor = result;
                }
            }
        }
        return result;
    }

    /**
     * Accepts any AsyncService, not only a TrackingImplBase subclass, so an implementation can be
     * bound without extending the base class.
     */
    public static final ServerServiceDefinition bindService(AsyncService service) {
        // Each descriptor is paired with a handler whose id must dispatch to the matching
        // AsyncService method.
        return ServerServiceDefinition.builder(getServiceDescriptor()).addMethod(TrackingGrpc.getTrackAssetsMethod(), ServerCalls.asyncServerStreamingCall(new MethodHandlers<>(service, METHODID_TRACK_ASSETS))).addMethod(TrackingGrpc.getGetAllAssetsMethod(), ServerCalls.asyncUnaryCall(new MethodHandlers<>(service, METHODID_GET_ALL_ASSETS))).build();
    }
}
